/*
 * Robolectric tests for the downline screens, the income breakdown per level, the downline guide
 * web page with its URL hooks and JavaScript bridge, and the question-and-chat feedback screens.
 * Each test signs in a phone number, opens an activity through open (or from an intent a tap
 * started), reads list rows with the row and cell helpers imported from MoneyJobsTest, and checks
 * the intents that clicks start. The figures shown by the downline grid, the income list and the
 * member list match across screens for account 13800000001, while 13800000004 has no downlines.
 */
package com.google.android.alliance;

import static com.google.android.alliance.MoneyJobsTest.row;
import static com.google.android.alliance.MoneyJobsTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.google.android.alliance.activity.FeedBackInfoActivity;
import com.google.android.alliance.activity.FeedbackActivity;
import com.google.android.alliance.activity.HtmlActivity;
import com.google.android.alliance.activity.ImageFactoryActivity;
import com.google.android.alliance.activity.IncomeActivity;
import com.google.android.alliance.activity.LaRenActivity;
import com.google.android.alliance.activity.MyOffLineActivity;
import com.google.android.alliance.activity.MyOffLineInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class MemberJobsTest extends AllianceTestCase {
	/**
	 * The signed-in account's id is appended, e.g. "1" for 13800000001 and "4" for 13800000004.
	 */
	static final String INVITE = "https://app.example/Wap/AppHtml/invite.html?inviter=";
	static final String GUIDE = "https://api.example/Wap/AppHtml/gonglue.html";

	/**
	 * Runs the full lifecycle, then waits until the loading layer hides or shows a "您还没有" empty
	 * message, so the same helper returns for accounts with and without data; without the second
	 * condition an empty account would keep the wait from being satisfied.
	 */
	private <T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		waitFor(() -> !shown(a, R.id.layout_loading) || text(a, R.id.tv_loading).startsWith("您还没有"));
		return a;
	}

	private MyOffLineActivity offline() {
		return open(MyOffLineActivity.class, null);
	}

	/**
	 * Clicks the item with both position and id set to position and returns the intent that the
	 * click started.
	 */
	private Intent tap(Activity a, int list, int position) {
		((AdapterView<?>) a.findViewById(list)).performItemClick(null, position, position);
		return started(a);
	}

	private String clip() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/**
	 * The loop runs over ids, so texts must have at least as many entries as ids.
	 */
	private static void check(View row, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++)
			assertEquals(texts[i], cell(row, ids[i]));
	}

	@Test
	public void downlinesLevelsAndIncomeRow() {
		signIn("13800000001");
		MyOffLineActivity a = offline();
		assertEquals(INVITE + "1", text(a, R.id.offline_url));
		click(a, R.id.btn_copy);
		assertEquals(INVITE + "1", clip());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		// Grid rows 0 to 2 are the three downline levels and row 3 is the income summary.
		int[] ids = {R.id.tv_title, R.id.tv_pcount, R.id.tv_commission, R.id.tv_reward};
		check(row(a, R.id.grid_offline, 0), ids, "一级下线", "2人", "广告佣金5%", "奖励0元/人");
		check(row(a, R.id.grid_offline, 1), ids, "二级下线", "1人", "广告佣金2%", "奖励0元/人");
		check(row(a, R.id.grid_offline, 2), ids, "三级下线", "1人", "广告佣金1%", "奖励0元/人");
		check(row(a, R.id.grid_offline, 3), ids, "收入明细", "今日收入：2.30元", "本月收入：2.30元", "总收入2.80元");
		// Row position 2 opens the member list with CMD 3, one more than the position.
		Intent level = tap(a, R.id.grid_offline, 2);
		assertEquals(MyOffLineInfoActivity.class.getName(), level.getComponent().getClassName());
		assertEquals(3, level.getIntExtra("CMD", 0));
		assertEquals(IncomeActivity.class.getName(), tap(a, R.id.grid_offline, 3).getComponent().getClassName());
		// The adapter is captured first so that assertNotSame proves the refresh set a new adapter
		// instead of reusing this one.
		Object before = ((AdapterView<?>) a.findViewById(R.id.grid_offline)).getAdapter();
		click(a, R.id.tv_refresh);
		// Read right after the click, before the reload finishes.
		assertEquals("加载中...", text(a, R.id.tv_loading));
		waitFor(() -> !shown(a, R.id.layout_loading));
		assertNotSame(before, ((AdapterView<?>) a.findViewById(R.id.grid_offline)).getAdapter());
		click(a, R.id.btn_paihangbang);
		Intent guide = started(a);
		assertEquals(HtmlActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(GUIDE, guide.getStringExtra("WEB_URL"));
		click(a, R.id.btn_laren);
		assertEquals(LaRenActivity.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void levelMembersWithCommission() {
		signIn("13800000001");
		// The member list is opened with the intent the first grid row really starts, rather than
		// one built by hand.
		MyOffLineInfoActivity a = open(MyOffLineInfoActivity.class, tap(offline(), R.id.grid_offline, 0));
		assertEquals("一级下线", text(a, R.id.tv_title));
		assertEquals("直接通过你注册的下线,每笔订单有你5%提成", text(a, R.id.tv_explain));
		int[] ids = {R.id.tv_name, R.id.tv_total_count, R.id.tv_price, R.id.tv_money};
		check(row(a, R.id.my_offline, 0), ids, "微信名字：小红", "接单总数：2", "接单单价：30.00", "提成收益：1.50");
		check(row(a, R.id.my_offline, 1), ids, "微信名字：老王", "接单总数：0", "接单单价：0.00", "提成收益：0.00");
		// Only two members are listed, with no rows beyond the two checked.
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.my_offline)).getCount());
	}

	@Test
	public void noDownlinesAsksToInvite() {
		signIn("13800000004");
		MyOffLineActivity a = offline();
		assertEquals("您还没有下线，快去拉人吧", text(a, R.id.tv_loading));
		assertEquals(INVITE + "4", text(a, R.id.offline_url));
		// With no downlines there is no grid row to tap, so the level intent is built by hand with
		// CMD 1.
		Intent i = new Intent(app, MyOffLineInfoActivity.class).putExtra("CMD", 1);
		MyOffLineInfoActivity info = open(MyOffLineInfoActivity.class, i);
		assertEquals("您还没有下线，快去拉人吧", text(info, R.id.tv_loading));
		assertTrue(shown(info, R.id.layout_loading));
	}

	@Test
	public void downlineIncomeByLevel() {
		signIn("13800000001");
		IncomeActivity a = open(IncomeActivity.class, tap(offline(), R.id.grid_offline, 3));
		int[] ids = {R.id.tv_title, R.id.tv_one, R.id.tv_two, R.id.tv_three};
		// Columns are levels one to three: today's 1.00 + 1.00 + 0.30 = 2.30 and the total 1.50 +
		// 1.00 + 0.30 = 2.80 match the summary row on the downline grid.
		check(row(a, R.id.list_income, 0), ids, "今日收入", "1.00元", "1.00元", "0.30元");
		check(row(a, R.id.list_income, 1), ids, "本月收入", "1.00元", "1.00元", "0.30元");
		check(row(a, R.id.list_income, 2), ids, "总收入", "1.50元", "1.00元", "0.30元");
	}

	/**
	 * Builds HtmlActivity straight from the guide button's intent, without open's wait on a
	 * loading layer.
	 */
	private HtmlActivity guide() {
		signIn("13800000001");
		MyOffLineActivity o = offline();
		click(o, R.id.btn_paihangbang);
		return Robolectric.buildActivity(HtmlActivity.class, started(o)).setup().get();
	}

	/**
	 * Turns escaped "\/" back into "/" so that URLs sent back to the page compare equal to plain
	 * strings.
	 */
	private static String js(WebView w) {
		return shadowOf(w).getLastLoadedUrl().replace("\\/", "/");
	}

	@Test
	public void guidePageHooksAndBridge() throws Exception {
		HtmlActivity a = guide();
		WebView w = a.findViewById(R.id.progress_webview);
		assertEquals("拉下线攻略", text(a, R.id.tv_title));
		assertEquals(GUIDE, shadowOf(w).getLastLoadedUrl());
		WebViewClient c = shadowOf(w).getWebViewClient();
		// The custom copy link puts the signed-in user's invite link on the clipboard.
		c.shouldOverrideUrlLoading(w, "weifan://app/copy");
		assertEquals(INVITE + "1", clip());
		c.shouldOverrideUrlLoading(w, "tel:4000000000");
		Intent dial = started(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		// Downloaded images are expected in a folder named after the page title.
		File saved = new File(Environment.getExternalStorageDirectory(), "alliance/拉下线攻略");
		c.shouldOverrideUrlLoading(w, "weifan://app/image=ad1.png");
		assertEquals("下载中,稍后在图库中可查看", ShadowToast.getTextOfLatestToast());
		// Waits for exactly one non-empty file, since the download finishes in the background
		// after the toast.
		waitFor(() -> saved.list() != null && saved.list().length == 1 && new File(saved, saved.list()[0]).length() > 0);
		// The saved file's path is the DATA column of the first entry in Gallery.saved.
		assertEquals(new File(saved, saved.list()[0]).getPath(), Gallery.saved.get(0).getAsString(MediaStore.MediaColumns.DATA));
		Object bridge = shadowOf(w).getJavascriptInterface("jsMethod");
		call(bridge, "returnMyUrl");
		// The bridge answers by loading a javascript: URL that calls returnMyUrl with the invite
		// link in quotes.
		waitFor(() -> js(w).equals("javascript: returnMyUrl(\"" + INVITE + "1\")"));
		call(bridge, "upLoadImg", "https://app.example/Wap/AppHtml/upload.html");
		Intent pick = started(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(app.getCacheDir(), "photo.png");
		// A real 64 by 48 PNG is written so that decoding the picked image succeeds.
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.picked = photo.getPath();
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		// The pick result for content id 7 makes the activity start the image editor, whose intent
		// is read next.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent edit = started(a);
		ImageFactoryActivity f = Robolectric.buildActivity(ImageFactoryActivity.class, edit).setup().get();
		click(f, R.id.btn_upload);
		// Hands the editor's upload result back to the web page's activity.
		shadowOf(a).receiveResult(edit, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		waitForToast("上传图片成功!");
		// The success callback carries the uploaded image's address under the images/up path.
		waitFor(() -> js(w).startsWith("javascript: upLoadSuccess(") && js(w).contains("https://api.example/images/up"));
		File broken = new File(app.getCacheDir(), "broken.jpg");
		new FileOutputStream(broken).close();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: an empty file decodes to no bitmap
		// Decoding the empty file fails, so the upload reports an error toast and tells the page
		// to cancel.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("UPLOAD_FILEPATH", broken.getPath()));
		assertEquals("非常抱歉，上传异常！", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript: upLoadCancel()", js(w));
		String outside = "https://elsewhere.example/page.html";
		// A link to another host opens outside the app; the WebView's last URL stays the cancel
		// call, so nothing was loaded in the page.
		c.shouldOverrideUrlLoading(w, outside);
		assertEquals(Intent.ACTION_VIEW, started(a).getAction());
		assertEquals("javascript: upLoadCancel()", js(w));
		String about = "https://app.example/Wap/AppHtml/about.html";
		c.shouldOverrideUrlLoading(w, about);
		assertEquals(about, shadowOf(w).getLastLoadedUrl());
		// Two history entries give the WebView a page to go back to, so the bridge's goBack moves
		// back once instead of closing the activity.
		shadowOf(w).pushEntryToHistory(GUIDE);
		shadowOf(w).pushEntryToHistory(about);
		call(bridge, "goBack");
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertTrue(!a.isFinishing());
		call(bridge, "exitApp");
		assertTrue(a.isFinishing());
	}

	/**
	 * Invokes every public method with that name, passing the strings as its arguments; each
	 * overload of that name gets the same arguments, and a mismatched count makes invoke throw.
	 */
	private static void call(Object o, String name, String... args) throws Exception {
		for (java.lang.reflect.Method m : o.getClass().getMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(o, (Object[]) args);
			}
	}

	@Test
	public void guidePageLoadErrorReloads() {
		HtmlActivity a = guide();
		WebView w = a.findViewById(R.id.progress_webview);
		// A failed host lookup swaps the page for the error layout.
		shadowOf(w).getWebViewClient().onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "host", GUIDE);
		assertTrue(shown(a, R.id.net_error_layout));
		assertTrue(!shown(a, R.id.net_ok_layout));
		w.loadUrl("about:blank"); // so that the reload shows
		// The reload button loads the guide URL again and brings back the normal layout.
		click(a, R.id.btn_loadagain);
		assertEquals(GUIDE, shadowOf(w).getLastLoadedUrl());
		assertTrue(shown(a, R.id.net_ok_layout));
		assertTrue(!shown(a, R.id.net_error_layout));
	}

	@Test
	public void askTheServiceAndRefresh() {
		signIn("13800000001");
		FeedbackActivity a = open(FeedbackActivity.class, null);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		int[] ids = {R.id.tv_title, R.id.tv_status, R.id.tv_time};
		// Row 1 was asked three hours ago and row 2 two days ago; only the day is shown.
		check(row(a, R.id.list_feedback, 1), ids, "图片广告的图片在哪里下载？", "未回复", day.format(new Date(now - 3 * 3600000L)));
		check(row(a, R.id.list_feedback, 2), ids, "提现一般多久到账？", "已回复", day.format(new Date(now - 2 * 86400000L)));
		click(a, R.id.tv_newfeed);
		assertTrue(shown(a, R.id.layout_newfeed));
		type(a, R.id.et_question, "怎样修改支付宝帐号？");
		click(a, R.id.btn_submit);
		waitForToast("提交成功");
		// A successful submit clears the question field.
		assertEquals("", text(a, R.id.et_question));
		click(a, R.id.tv_feedlist);
		a.onRefresh();
		// The list is refreshed directly and grows to five rows once the new question arrives.
		waitFor(() -> ((AdapterView<?>) a.findViewById(R.id.list_feedback)).getCount() == 5);
		// The new question is listed at row 1 with today's date and no reply.
		check(row(a, R.id.list_feedback, 1), ids, "怎样修改支付宝帐号？", "未回复", day.format(new Date()));
		Intent info = tap(a, R.id.list_feedback, 3);
		assertEquals(FeedBackInfoActivity.class.getName(), info.getComponent().getClassName());
		// The feedback id travels as a string extra.
		assertEquals("1", info.getStringExtra("FEEDBACK_ID"));
	}

	@Test
	public void emptyQuestionRefused() {
		signIn("13800000001");
		FeedbackActivity a = open(FeedbackActivity.class, null);
		click(a, R.id.tv_newfeed);
		click(a, R.id.btn_submit);
		// An empty field is refused at once with a toast, before any request.
		assertEquals("您还有填写意见呢！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_question, "   ");
		click(a, R.id.btn_submit);
		// Only spaces pass that first check but are refused later, and the text is left in the
		// field.
		waitForToast("内容不能为空");
		assertEquals("   ", text(a, R.id.et_question));
	}

	@Test
	public void followAQuestion() {
		signIn("13800000001");
		FeedbackActivity list = open(FeedbackActivity.class, null);
		FeedBackInfoActivity a = open(FeedBackInfoActivity.class, tap(list, R.id.list_feedback, 2));
		AdapterView<?> chat = a.findViewById(R.id.list_chat);
		waitFor(() -> chat.getCount() == 2);
		// Item view type 1 is the user's own message and type 0 is the reply.
		assertEquals(1, chat.getAdapter().getItemViewType(0));
		assertEquals("提现一般多久到账？", cell(row(a, R.id.list_chat, 0), R.id.tv_chatcontent));
		assertEquals(0, chat.getAdapter().getItemViewType(1));
		assertEquals("您好，提现审核通过后1到3个工作日到账。", cell(row(a, R.id.list_chat, 1), R.id.tv_chatcontent));
		type(a, R.id.et_sendmessage, "审核要几天？");
		click(a, R.id.btn_send);
		// The send button shows a sending label while the message is in flight.
		assertEquals("发送中...", text(a, R.id.btn_send));
		waitForToast("提交成功");
		assertEquals(3, chat.getCount());
		assertEquals(1, chat.getAdapter().getItemViewType(2));
		assertEquals("审核要几天？", cell(row(a, R.id.list_chat, 2), R.id.tv_chatcontent));
		// Reopening with the same intent loads three messages, so the sent message was kept and
		// not only added locally.
		FeedBackInfoActivity again = open(FeedBackInfoActivity.class, a.getIntent());
		waitFor(() -> ((AdapterView<?>) again.findViewById(R.id.list_chat)).getCount() == 3);
	}
}
