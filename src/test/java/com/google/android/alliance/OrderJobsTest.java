package com.google.android.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.alliance.activity.HistoryOrderInfoActivity;
import com.google.android.alliance.activity.ImageFactoryActivity;
import com.google.android.alliance.activity.LaRenActivity;
import com.google.android.alliance.activity.MyOffLineActivity;
import com.google.android.alliance.activity.OrderActivity;
import com.google.android.alliance.activity.OrderInfoActivity;
import com.google.android.alliance.tools.AllianceCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class OrderJobsTest extends AllianceTestCase {

	private OrderActivity orders() {
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		waitFor(() -> list(a, R.id.list_one).getAdapter() != null);
		return a;
	}

	static AdapterView<?> list(Activity a, int id) {
		return a.findViewById(id);
	}

	static View row(AdapterView<?> l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static String cell(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The names and status texts of a list's rows, as "name:status". */
	static String rows(AdapterView<?> l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			b.append(i > 0 ? "," : "").append(cell(row(l, i), R.id.order_name)).append(':').append(cell(row(l, i), R.id.order_status));
		return b.toString();
	}

	/** Taps the row showing this order and follows the Intent it starts. */
	private Intent tap(Activity a, int listId, String name) {
		AdapterView<?> l = list(a, listId);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (cell(row(l, i), R.id.order_name).equals(name))
				l.performItemClick(row(l, i), i, i);
		return started(a);
	}

	private OrderInfoActivity info(Intent intent) {
		OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
		waitFor(() -> !shown(a, R.id.layout_loading));
		return a;
	}

	private String clipboard() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/** The member picks a 200x100 picture from the gallery for this upload button; returns ImageFactoryActivity's Intent. */
	private Intent pick(OrderInfoActivity a, int button) throws IOException {
		click(a, button);
		IntentForResult p = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, p.intent.getAction());
		File f = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.picked = f.getPath();
		shadowOf(a).receiveResult(p.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent factory = started(a);
		assertEquals(ImageFactoryActivity.class.getName(), factory.getComponent().getClassName());
		return factory;
	}

	/** ImageFactoryActivity: optionally turns the picture, then 上传 or 返回; the result goes back to the order screen. */
	private void factory(OrderInfoActivity a, Intent intent, boolean rotate, int button) {
		ImageFactoryActivity f = Robolectric.buildActivity(ImageFactoryActivity.class, intent).setup().get();
		if (rotate) {
			click(f, R.id.btn_roate);
			Bitmap b = ((BitmapDrawable) ((ImageView) f.findViewById(R.id.img_rotate)).getDrawable()).getBitmap();
			assertEquals(100, b.getWidth());
			assertEquals(200, b.getHeight());
		}
		click(f, button);
		assertTrue(f.isFinishing());
		shadowOf(a).receiveResult(intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
	}

	@Test
	public void takeOneOrderRefuseAnother() {
		signIn("13800000001");
		OrderActivity list = orders();
		assertEquals("家居团购:新订单,春季新品推广:新订单,周末美食节:已接单,健身房开业:审核中", rows(list(list, R.id.list_one)));
		Intent toInfo = tap(list, R.id.list_one, "家居团购");
		assertEquals("4", toInfo.getStringExtra("ORDER_ID"));
		OrderInfoActivity a = info(toInfo);
		assertEquals("家居团购", text(a, R.id.order_name));
		assertEquals("订单价格：10.00", text(a, R.id.order_price));
		assertEquals("订单状态：新订单", text(a, R.id.order_status));
		assertEquals("广告类型：朋友圈图文", text(a, R.id.order_form));
		assertEquals("备注：朋友圈保留2小时以上，截图须清晰完整。", text(a, R.id.tv_beizhu));
		assertTrue(text(a, R.id.start_time).startsWith("起始时间：20"));
		assertEquals(1, list(a, R.id.grid_image).getCount());
		AdapterView<?> share = list(a, android.R.id.list);
		assertEquals(2, share.getCount());
		assertEquals("家居团购，限时参与，快来看看！", cell(row(share, 0), R.id.tv_content));
		assertTrue(shown(a, R.id.layout_take_order));
		assertFalse(shown(a, R.id.layout_upload));
		click(a, R.id.btn_receive);
		waitForToast("接单成功");
		waitFor(() -> text(a, R.id.order_status).equals("订单状态：已接单"));
		assertFalse(shown(a, R.id.layout_take_order));
		assertTrue(shown(a, R.id.layout_upload));
		assertTrue(shown(a, R.id.first_time));
		assertFalse(shown(a, R.id.second_time));
		assertFalse(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(list).receiveResult(toInfo, Activity.RESULT_OK, null);
		waitFor(() -> list(list, R.id.list_one).getAdapter() != null);
		assertTrue(rows(list(list, R.id.list_one)).startsWith("家居团购:已接单,春季新品推广:新订单,"));

		Intent toOther = tap(list, R.id.list_one, "春季新品推广");
		OrderInfoActivity b = info(toOther);
		OrderInfoActivity stale = info(toOther);
		assertEquals("分享网址：https://app.example/Wap/Ad/1.html", text(b, R.id.target_url));
		assertFalse(shown(b, R.id.grid_image));
		click(b, R.id.btn_refuse);
		waitForToast("已拒绝");
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		shadowOf(list).receiveResult(toOther, Activity.RESULT_OK, null);
		waitFor(() -> list(list, R.id.list_one).getAdapter() != null);
		assertEquals("家居团购:已接单,周末美食节:已接单,健身房开业:审核中", rows(list(list, R.id.list_one)));

		click(stale, R.id.btn_receive);
		waitForToast("该订单已处理");
		assertFalse(stale.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(stale).getResultCode());
	}

	@Test
	public void carryOutATakenOrderUntilReview() throws IOException {
		signIn("13800000001");
		OrderActivity list = orders();
		Intent toInfo = tap(list, R.id.list_one, "周末美食节");
		OrderInfoActivity a = info(toInfo);
		assertEquals("订单状态：已接单", text(a, R.id.order_status));
		assertFalse(shown(a, R.id.layout_take_order));
		assertTrue(shown(a, R.id.btn_down) && shown(a, R.id.first_time) && !shown(a, R.id.second_time));
		assertFalse(shown(a, R.id.img_first_one));

		View second = row(list(a, android.R.id.list), 1);
		second.findViewById(R.id.btn_copy).performClick();
		assertEquals("好友推荐：周末美食节，错过再等一年。", clipboard());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		click(a, R.id.btn_down);
		assertEquals("下载中,稍后在图库中可查看", ShadowToast.getTextOfLatestToast());
		waitFor(() -> Gallery.saved.size() == 2);
		for (int i = 1; i <= 2; i++) {
			Bitmap saved = BitmapFactory.decodeFile(new File(app.getCacheDir(), "gallery" + i).getPath());
			assertEquals(160, saved.getWidth());
			assertEquals(120, saved.getHeight());
		}
		assertEquals("image/jpeg", Gallery.saved.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));

		Intent f = pick(a, R.id.first_time);
		factory(a, f, true, R.id.btn_upload);
		Bitmap uploaded = BitmapFactory.decodeFile(f.getStringExtra("UPLOAD_FILEPATH"));
		assertEquals(100, uploaded.getWidth());
		assertEquals(200, uploaded.getHeight());
		waitForToast("上传成功");
		waitFor(() -> shown(a, R.id.second_time));
		assertTrue(shown(a, R.id.img_first_one) && !shown(a, R.id.img_first_two) && !shown(a, R.id.first_time));
		assertEquals("订单状态：已接单", text(a, R.id.order_status));

		factory(a, pick(a, R.id.second_time), false, R.id.tv_back);
		assertTrue(shown(a, R.id.second_time) && !shown(a, R.id.img_second_one));

		factory(a, pick(a, R.id.second_time), false, R.id.btn_upload);
		waitForToast("提交成功,等待审核");
		waitFor(() -> text(a, R.id.order_status).equals("订单状态：审核中"));
		assertFalse(shown(a, R.id.layout_upload));
		assertTrue(shown(a, R.id.img_second_one));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(list).receiveResult(toInfo, Activity.RESULT_OK, null);
		waitFor(() -> list(list, R.id.list_one).getAdapter() != null);
		assertTrue(rows(list(list, R.id.list_one)).contains("周末美食节:审核中"));
	}

	@Test
	public void adImagesPastTenStayCachedOnDisk() {
		AllianceCache cache = AllianceCache.getInstance();
		cache.initilize(app);
		for (int i = 0; i <= 10; i++)
			cache.putBitmap("#W0#H0https://api.example/images/ad" + i + ".png", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertNotNull(cache.getBitmap("#W0#H0https://api.example/images/ad0.png"));
	}

	@Test
	public void failedLoadIsRetried() {
		signIn("13800000001");
		OrderActivity list = orders();
		OrderInfoActivity a = withoutRoute(() -> {
			OrderInfoActivity o = Robolectric.buildActivity(OrderInfoActivity.class, tap(list, R.id.list_one, "周末美食节")).setup().get();
			waitFor(() -> text(o, R.id.tv_loading).equals("加载失败.点击重试"));
			return o;
		});
		assertTrue(shown(a, R.id.layout_loading));
		assertEquals("", text(a, R.id.order_name));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.tv_loading);
		assertEquals("当前网络不可用,请检查", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		click(a, R.id.tv_loading);
		waitFor(() -> !shown(a, R.id.layout_loading));
		assertEquals("周末美食节", text(a, R.id.order_name));
		assertTrue(shown(a, R.id.first_time));
	}

	@Test
	public void pastOrdersAndTheirDetails() {
		signIn("13800000001");
		OrderActivity list = orders();
		click(list, R.id.order_history);
		waitFor(() -> list(list, R.id.list_two).getAdapter() != null);
		assertEquals("数码新品发布:已拒绝,旅游季特惠:已完成,读书月活动:已过期", rows(list(list, R.id.list_two)));

		Intent toPaid = tap(list, R.id.list_two, "旅游季特惠");
		assertEquals(HistoryOrderInfoActivity.class.getName(), toPaid.getComponent().getClassName());
		long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
		HistoryOrderInfoActivity paid = Robolectric.buildActivity(HistoryOrderInfoActivity.class, toPaid).setup().get();
		waitFor(() -> !shown(paid, R.id.layout_loading));
		assertEquals("旅游季特惠", text(paid, R.id.order_name));
		assertEquals("订单价格：20.00", text(paid, R.id.order_price));
		assertEquals("分享网址：https://app.example/Wap/Ad/5.html", text(paid, R.id.target_url));
		assertEquals("分  享  语：旅游季特惠，限时参与，快来看看！", text(paid, R.id.tv_share_text));
		assertTrue(shown(paid, R.id.img_first_one) && !shown(paid, R.id.img_first_two));
		assertTrue(shown(paid, R.id.img_second_one) && !shown(paid, R.id.img_second_two));
		assertFalse(shown(paid, R.id.grid_image));

		HistoryOrderInfoActivity refused = Robolectric.buildActivity(HistoryOrderInfoActivity.class,
				tap(list, R.id.list_two, "数码新品发布")).setup().get();
		waitFor(() -> !shown(refused, R.id.layout_loading));
		assertTrue(shown(refused, R.id.grid_image) && shown(refused, R.id.lable));
		assertEquals(1, list(refused, R.id.grid_image).getCount());
		assertFalse(shown(refused, R.id.target_url) || shown(refused, R.id.img_first_one) || shown(refused, R.id.img_second_one));
		// the details load through the app's one request queue: no new worker threads per opening
		assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() <= dispatchers);
	}

	@Test
	public void noPastOrders() {
		signIn("13800000005");
		OrderActivity list = Robolectric.buildActivity(OrderActivity.class).setup().get();
		waitFor(() -> text(list, R.id.tv_loading).equals("当前没有可接受的订单"));
		click(list, R.id.order_history);
		waitFor(() -> text(list, R.id.tv_loading).equals("当前无历史订单"));
		assertTrue(shown(list, R.id.layout_null_token));
		assertFalse(shown(list, R.id.list_one));
	}

	@Test
	public void inviteTextCarriesTheMembersLink() {
		signIn("13800000001");
		MyOffLineActivity off = Robolectric.buildActivity(MyOffLineActivity.class).setup().get();
		waitFor(() -> !shown(off, R.id.layout_loading));
		click(off, R.id.btn_laren);
		LaRenActivity a = Robolectric.buildActivity(LaRenActivity.class, started(off)).setup().get();
		String share = text(a, R.id.tv_share);
		assertTrue(share.endsWith("快用我的邀请链接注册，和我一起赚钱吧！https://app.example/Wap/AppHtml/invite.html?inviter=1"));
		click(a, R.id.btn_copy_share);
		assertEquals(share, clipboard());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_back);
		assertTrue(a.isFinishing());
	}
}
