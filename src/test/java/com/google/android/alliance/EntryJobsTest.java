/*
 * Robolectric tests that drive the app's screens against the AllianceServer test server: tab
 * navigation, SMS sign-in, the two profile forms, uploading pictures through the gallery and the
 * image editor, the current order list, a stale token, and behaviour without a network. Each test
 * builds its activities itself and uses open to hand the intent one screen started to the next, so
 * a chain of screens is checked without a real task stack. Toasts and view texts are compared as
 * exact strings, so any change to an app message must be made here too. Several tests sign in with
 * seeded numbers whose profile state decides where the app goes next.
 */
package com.google.android.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;

import com.google.android.alliance.activity.FeedbackActivity;
import com.google.android.alliance.activity.HtmlRegisterActivity;
import com.google.android.alliance.activity.ImageFactoryActivity;
import com.google.android.alliance.activity.LoginActivity;
import com.google.android.alliance.activity.LookExampleActivity;
import com.google.android.alliance.activity.MainTabActivity;
import com.google.android.alliance.activity.MyInfoActivity;
import com.google.android.alliance.activity.MyOffLineActivity;
import com.google.android.alliance.activity.OrderActivity;
import com.google.android.alliance.activity.PaiHangActivity;
import com.google.android.alliance.activity.RegisterActivity;
import com.google.android.alliance.activity.TiXianActivity;
import com.google.android.alliance.activity.WelcomeActivity;
import com.google.android.alliance.tools.AllianceRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stand.AllianceServer;

public class EntryJobsTest extends AllianceTestCase {
	/**
	 * A number the server has not seen. Signing in with it creates a new member with an empty
	 * profile, so the app continues to RegisterActivity.
	 */
	private static final String NEW_PHONE = "13912345678";

	private static <T extends Activity> T open(Class<T> screen, Intent started) {
		// Checks that the intent names this screen before building it, so a wrong navigation fails
		// here and not later.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Building from the intent passes its extras to the new activity, as a real start would.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// With no intent, the screen starts as if launched directly.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and checks the toast that click showed at once. */
	private static void says(Activity a, int id, String toast) {
		// Resetting first means a toast left from an earlier step cannot pass the check. says
		// suits only toasts that the click shows synchronously.
		ShadowToast.reset();
		click(a, id);
		assertEquals(toast, toast());
	}

	private static List<String> rows(ListView list, int id) {
		List<String> l = new ArrayList<>();
		ListAdapter ad = list.getAdapter();
		// getView gets no recycled view, so each row is inflated fresh from the adapter's data.
		for (int i = 0; i < ad.getCount(); i++)
			l.add(((TextView) ad.getView(i, null, list).findViewById(id)).getText().toString());
		return l;
	}

	@Test
	public void job1_eachTabOpensItsScreen() {
		MainTabActivity home = open(MainTabActivity.class);
		int[] tabs = {R.id.tv_ad, R.id.my_offline, R.id.tv_tixian, R.id.btn_paihangbang, R.id.tv_feedback, R.id.tv_my};
		String[] labels = {"订单", "拉下线", "提现", "排行榜", "意见反馈", "个人资料"};
		Class<?>[] screens = {OrderActivity.class, MyOffLineActivity.class, TiXianActivity.class, PaiHangActivity.class,
				FeedbackActivity.class, MyInfoActivity.class};
		// started consumes the intent, so each pass sees only the intent from its own tab click.
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(labels[i], text(home, tabs[i]));
			click(home, tabs[i]);
			Intent intent = started(home);
			// resolveActivity returns null for a screen missing from the manifest.
			assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
			assertTrue(screens[i].isInstance(open(screens[i].asSubclass(Activity.class), intent)));
		}
	}

	@Test
	public void job2_signInBySmsCode() {
		// Nobody is signed in, so the orders screen sends the user to WelcomeActivity.
		OrderActivity orders = open(OrderActivity.class);
		WelcomeActivity welcome = open(WelcomeActivity.class, started(orders));
		click(welcome, R.id.btn_login);
		// The welcome screen finishes as it opens the sign-in screen.
		assertTrue(welcome.isFinishing());
		LoginActivity login = open(LoginActivity.class, started(welcome));
		type(login, R.id.et_phonenumber, NEW_PHONE);
		click(login, R.id.btn_sendsmscode);
		waitForToast("已发送到您" + NEW_PHONE + "手机号，请注意查收");
		// The countdown has started: the button shows a remainder in the fifties, such as 59.
		waitFor(() -> text(login, R.id.btn_sendsmscode).matches("5\\d\"后重新发送"));
		String code = AllianceServer.lastSms(NEW_PHONE);
		// Types a code that surely differs from the sent one: 111111 when the code is 000000,
		// otherwise 000000.
		type(login, R.id.et_smscode, code.equals("000000") ? "111111" : "000000");
		click(login, R.id.btn_submit);
		waitForToast("验证码错误");
		// The wrong code stored no token.
		assertNull(pref(AllianceConstant.USER_TOKEN));
		type(login, R.id.et_smscode, code);
		click(login, R.id.btn_submit);
		waitFor(login::isFinishing);
		assertEquals("登录成功", toast());
		assertTrue(pref(AllianceConstant.USER_TOKEN).matches("[0-9a-f]+"));
		assertEquals("7", pref(AllianceConstant.USER_ID));
		assertEquals(NEW_PHONE, pref(AllianceConstant.USER_PHONE));
		// A new member goes on to the basic profile form.
		assertEquals(RegisterActivity.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void allianceRequestDeliversTheServersJson() {
		// A one-element array, so the anonymous listener can store the reply.
		JSONObject[] reply = {null};
		// Added straight to the app's Volley queue, bypassing every screen.
		AllianceApplication.getInstance().requestQueue.add(new AllianceRequest(AllianceConstant.API_SEND_SMS + "?phone=" + NEW_PHONE,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						reply[0] = response;
					}
				}, null));
		waitFor(() -> reply[0] != null);
		assertEquals("发送成功", reply[0].optString("msg"));
	}

	@Test
	public void signInFieldChecks() {
		LoginActivity login = open(LoginActivity.class);
		// The checks run in order (empty phone, then too short, then the code), and each click
		// shows its toast at once.
		says(login, R.id.btn_sendsmscode, "手机号码不能为空");
		says(login, R.id.btn_submit, "手机号码不能为空");
		// Ten digits, one short of the eleven required.
		type(login, R.id.et_phonenumber, "1380000000");
		says(login, R.id.btn_sendsmscode, "手机号码不能小于11位");
		says(login, R.id.btn_submit, "手机号码不能小于11位");
		type(login, R.id.et_phonenumber, NEW_PHONE);
		says(login, R.id.btn_submit, "验证码不能为空");
		type(login, R.id.et_smscode, "1234567");
		says(login, R.id.btn_submit, "验证码不能小于6位");
		// Runs any posted work before confirming that the server received no SMS request for the
		// short number.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AllianceServer.lastSms("1380000000"));
		assertNull(pref(AllianceConstant.USER_TOKEN));
	}

	@Test
	public void failedLoginSendsErrorLog() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phonenumber, NEW_PHONE);
		click(login, R.id.btn_sendsmscode);
		waitFor(() -> AllianceServer.lastSms(NEW_PHONE) != null);
		type(login, R.id.et_smscode, AllianceServer.lastSms(NEW_PHONE));
		// Returns the running server, whose monitor this test then holds.
		AllianceServer server = AllianceServer.start();
		synchronized (server) { // the server hangs: the login times out
			click(login, R.id.btn_submit);
			// Up to 2000 rounds of 10 ms, about 20 seconds, long enough for the request timeout to
			// fire while the server is held.
			for (int i = 0; i < 2000 && !"登录失败!".equals(toast()); i++, Thread.sleep(10))
				shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("登录失败!", toast());
		// The app reports the failure to the server's log once the monitor is released.
		waitFor(() -> !AllianceServer.appLogs().isEmpty());
		// The line holds the request path, the device id set in startHost and Volley's error
		// class.
		assertTrue(AllianceServer.appLogs().get(0).startsWith(
				"/Api/Login/login.html imei=860000000000001 device=2: com.android.volley.TimeoutError"));
		// A failed sign-in keeps the login screen open.
		assertFalse(login.isFinishing());
	}

	/**
	 * rest holds age, friend count, province, city and county in that order; sex is the id of the
	 * radio button to click.
	 */
	private static void fill(RegisterActivity reg, String name, int sex, String... rest) {
		type(reg, R.id.et_wxnamen, name);
		click(reg, sex);
		int[] ids = {R.id.et_age, R.id.et_friends_count, R.id.tv_province, R.id.tv_city, R.id.tv_county};
		for (int i = 0; i < ids.length; i++)
			type(reg, ids[i], rest[i]);
	}

	@Test
	public void job3_basicProfile() {
		// signIn returns the login activity, and the intent it started opens the basic form.
		RegisterActivity reg = open(RegisterActivity.class, started(signIn(NEW_PHONE)));
		fill(reg, "小李", R.id.rbtn_girl, "23", "300", "湖北", "武汉", "洪山区");
		click(reg, R.id.btn_commit);
		waitFor(reg::isFinishing);
		// Submitting opens the second profile form, which repeats the basics just entered.
		HtmlRegisterActivity html = open(HtmlRegisterActivity.class, started(reg));
		assertEquals("女", text(html, R.id.tv_sex));
		assertEquals("23", text(html, R.id.tv_age));
		assertEquals("小李", text(html, R.id.tv_wxname));
		assertEquals(NEW_PHONE, text(html, R.id.tv_phonenumber));
		MyInfoActivity info = open(MyInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_address).length() > 0);
		// The address shows province, city and county joined by commas.
		assertEquals("湖北,武汉,洪山区", text(info, R.id.tv_address));
		assertEquals("300", text(info, R.id.tv_friends_count));
	}

	@Test
	public void job20_refusedProfileReopensBasicFormFilled() {
		// A seeded member whose profile review was refused.
		signIn("13800000005");
		MyInfoActivity info = open(MyInfoActivity.class);
		// MyInfoActivity finishes at once and sends the member back to the basic form.
		waitFor(info::isFinishing);
		assertEquals("您之前提交的资料审核未通过，请重新完善!", toast());
		RegisterActivity reg = open(RegisterActivity.class, started(info));
		assertEquals("老王", text(reg, R.id.et_wxnamen));
		assertTrue(((RadioButton) reg.findViewById(R.id.rbtn_boy)).isChecked());
		assertEquals("40", text(reg, R.id.et_age));
		assertEquals("150", text(reg, R.id.et_friends_count));
		assertEquals("北京北京朝阳区", text(reg, R.id.tv_province) + text(reg, R.id.tv_city) + text(reg, R.id.tv_county));
		// Only the age changes; every other field comes prefilled.
		type(reg, R.id.et_age, "41");
		click(reg, R.id.btn_commit);
		waitFor(reg::isFinishing);
		HtmlRegisterActivity html = open(HtmlRegisterActivity.class, started(reg));
		assertEquals("男41老王", text(html, R.id.tv_sex) + text(html, R.id.tv_age) + text(html, R.id.tv_wxname));
	}

	@Test
	public void profileFieldChecks() {
		RegisterActivity reg = open(RegisterActivity.class);
		int[] fields = {R.id.et_wxnamen, R.id.rbtn_boy, R.id.et_age, R.id.et_friends_count, R.id.tv_province, R.id.tv_city,
				R.id.tv_county};
		String[] toasts = {"微信昵称不能为空", "请选择性别", "年龄不能为空", "好友数量不能为空", "省份不能为空", "城市不能为空", "区县不能为空"};
		// Each pass submits, expects the toast for the first empty field, then fills that field
		// (or picks a sex), so the next submit reaches the following check.
		for (int i = 0; i < fields.length; i++) {
			says(reg, R.id.btn_commit, toasts[i]);
			if (fields[i] == R.id.rbtn_boy)
				click(reg, fields[i]);
			else
				type(reg, fields[i], "12");
		}
		// Every field is filled, so the only check left is the network.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		says(reg, R.id.btn_commit, "当前网络不可用,请检查");
		assertFalse(reg.isFinishing());
	}

	/** The gallery's part: the member picks this picture. */
	private void pick(HtmlRegisterActivity html, int view, int colour) throws Exception {
		// One PNG per view id in the app's cache, so the two picks do not overwrite each other.
		File file = new File(app.getCacheDir(), "picked" + view + ".png");
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		// A solid 60 x 40 picture whose colour tells the two uploads apart.
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://media/external/images/media/" + view);
		// Gallery.query answers any URI with this path, so the form reads this file.
		Gallery.picked = file.getPath();
		click(html, view);
		Intent gallery = started(html);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Delivers the gallery's result as if the user had chosen this image.
		shadowOf(html).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		// The form then opens the image editor on the picked picture.
		Intent turn = started(html);
		ImageFactoryActivity factory = open(ImageFactoryActivity.class, turn);
		click(factory, R.id.btn_roate);
		click(factory, R.id.btn_upload);
		// Hands the editor's result code and data back to the form.
		shadowOf(html).receiveResult(turn, shadowOf(factory).getResultCode(), shadowOf(factory).getResultIntent());
		ImageView shot = html.findViewById(view);
		// The form sets the ImageView's tag to the uploaded image's address once the upload
		// finishes.
		waitFor(() -> shot.getTag() != null);
		assertTrue(shot.getTag().toString().matches("https://api\\.example/images/up\\d+\\.jpg"));
	}

	@Test
	public void job4_completeProfile() throws Exception {
		// A seeded member whose basic profile is done but whose second form is not.
		HtmlRegisterActivity html = open(HtmlRegisterActivity.class, started(signIn("13800000006")));
		assertEquals("阿杰男26", text(html, R.id.tv_wxname) + text(html, R.id.tv_sex) + text(html, R.id.tv_age));
		says(html, R.id.btn_commit, "好友数量不能为空");
		type(html, R.id.tv_friends_count, "260");
		says(html, R.id.btn_commit, "行业标签还未选择");
		for (int id : new int[] {R.id.hy_one, R.id.hy_six, R.id.hy_twelve})
			click(html, id);
		// A fourth industry tag is refused and stays unchecked.
		says(html, R.id.hy_two, "您已选择3项，最多选择3项！");
		assertFalse(((CheckBox) html.findViewById(R.id.hy_two)).isChecked());
		says(html, R.id.btn_commit, "职业标签还未选择");
		for (int id : new int[] {R.id.zy_one, R.id.zy_three, R.id.zy_five})
			click(html, id);
		says(html, R.id.zy_two, "您已选择3项，最多选择3项！");
		assertFalse(((CheckBox) html.findViewById(R.id.zy_two)).isChecked());
		((Spinner) html.findViewById(R.id.send_spinner)).setSelection(2);
		((Spinner) html.findViewById(R.id.reciver_spiner)).setSelection(1);
		// Spinner selection callbacks are posted, and idle delivers them before the next submit.
		shadowOf(Looper.getMainLooper()).idle();
		says(html, R.id.btn_commit, "朋友圈数量截图还未上传");
		pick(html, R.id.upload_one, 0xff00aa00);
		says(html, R.id.btn_commit, "你自己发的朋友圈截图还未上传");
		pick(html, R.id.upload_two, 0xff0000aa);
		click(html, R.id.tv_look_one);
		LookExampleActivity example = open(LookExampleActivity.class, started(html));
		// The example screen shows the drawable for the matching screenshot.
		assertEquals(R.drawable.lianxiren, shadowOf(example.findViewById(R.id.img_look).getBackground()).getCreatedFromResId());
		click(example, R.id.tv_finish);
		assertTrue(example.isFinishing());
		ShadowToast.reset();
		// Back is refused while the form is unfinished.
		html.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("亲，请耐心完善资料哦，否则不会有订单！", toast());
		assertFalse(html.isFinishing());
		click(html, R.id.btn_commit);
		waitFor(html::isFinishing);
		assertEquals("资料提交成功！", toast());
		// IS_FINISH in preferences records that the profile is complete.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IS_FINISH", false));
		OrderActivity orders = open(OrderActivity.class);
		ListView list = orders.findViewById(R.id.list_one);
		waitFor(() -> list.getAdapter() != null);
		// With the profile complete, the orders list loads the member's four orders.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void job5_currentOrders() throws Exception {
		// This seeded member's profile is complete, so signing in starts no profile screen.
		assertNull(started(signIn("13800000001")));
		long now = java.time.Instant.now().toEpochMilli();
		OrderActivity orders = open(OrderActivity.class);
		ListView list = orders.findViewById(R.id.list_one);
		waitFor(() -> list.getAdapter() != null);
		assertFalse(shown(orders, R.id.layout_null_token));
		assertEquals(List.of("家居团购", "春季新品推广", "周末美食节", "健身房开业"), rows(list, R.id.order_name));
		assertEquals(List.of("新订单", "新订单", "已接单", "审核中"), rows(list, R.id.order_status));
		assertEquals(List.of("广告类型：图片广告", "广告类型：文章内容广告", "广告类型：图片广告", "广告类型：文章内容广告"),
				rows(list, R.id.order_type));
		assertEquals(List.of("10.00元", "5.00元", "8.00元", "6.00元"), rows(list, R.id.order_price));
		// The time cell holds the start and end times on two lines separated by CRLF.
		String[] times = rows(list, R.id.order_time).get(0).split("\r\n");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		long start = f.parse(times[0].replace("开始时间：", "")).getTime();
		long end = f.parse(times[1].replace("结束时间：", "")).getTime();
		// The start must fall within one day of now.
		assertEquals(now, start, 86400000);
		// Expected 5 × 86400 + 3600 = 435600 seconds, with a tolerance of 3600.
		assertEquals(5 * 86400 + 3600, (end - start) / 1000, 3600); // a clock change may fall between
	}

	@Test
	public void staleTokenLeadsToSignIn() throws Exception {
		signIn("13800000001");
		String phone = "13800000001"; // the member signs in on another phone
		// Asking for a code and signing in again directly over HTTP gives the member a new token,
		// so the one the app stored is stale.
		new URL("https://api.example/Api/Login/send_sms.html?phone=" + phone).openStream().close();
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/Api/Login/login.html").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("phone=" + phone + "&code=" + AllianceServer.lastSms(phone)).getBytes());
		c.getInputStream().close();
		OrderActivity stale = open(OrderActivity.class);
		// The app's first request with the old token brings this toast and a start of
		// LoginActivity.
		waitForToast("登录已失效,请重新登录");
		assertEquals(LoginActivity.class.getName(), started(stale).getComponent().getClassName());
	}

	@Test
	public void unfinishedProfileReopensItsForm() {
		RegisterActivity reg = open(RegisterActivity.class, started(signIn(NEW_PHONE)));
		// Leaving the basic form only closes it; the profile stays unfinished.
		click(reg, R.id.tv_back);
		assertTrue(reg.isFinishing());
		// The orders screen sends a member without basics back to RegisterActivity, and open
		// checks which screen was started.
		open(RegisterActivity.class, started(open(OrderActivity.class)));
		open(HtmlRegisterActivity.class, started(signIn("13800000006")));
		// A member with basics but without the second form goes to HtmlRegisterActivity.
		open(HtmlRegisterActivity.class, started(open(OrderActivity.class)));
	}

	@Test
	public void job20_myProfile() {
		signIn("13800000001");
		MyInfoActivity info = open(MyInfoActivity.class);
		// Waits until the profile reply has filled the screen.
		waitFor(() -> text(info, R.id.tv_wxname).length() > 0);
		assertEquals("阿明", text(info, R.id.tv_wxname));
		assertEquals("男", text(info, R.id.tv_sex));
		assertEquals("28", text(info, R.id.tv_age));
		assertEquals("500", text(info, R.id.tv_friends_count));
		assertEquals("广东,深圳,南山区", text(info, R.id.tv_address));
		assertFalse(info.isFinishing());
	}

	@Test
	public void noNetwork() {
		signIn("13800000001");
		// No active network after signing in.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		OrderActivity orders = open(OrderActivity.class);
		// The network check runs while the screen is created, so the toast is already there when
		// open returns.
		assertEquals("当前网络不可用,请检查", toast());
		// The loading text stays because no request was made.
		assertEquals("加载中...", text(orders, R.id.tv_loading));
		ShadowToast.reset();
		open(MyInfoActivity.class);
		assertEquals("当前网络不可用,请检查", toast());
		TiXianActivity money = open(TiXianActivity.class);
		type(money, R.id.et_money, "5");
		click(money, R.id.btn_commit); // the balance never loaded: nothing to check the amount against
		assertEquals("加载中...", text(money, R.id.tv_loading));
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phonenumber, NEW_PHONE);
		says(login, R.id.btn_sendsmscode, "当前网络不可用,请检查");
		type(login, R.id.et_smscode, "123456");
		says(login, R.id.btn_submit, "当前网络不可用,请检查");
		// Runs any posted work, then confirms that no SMS request reached the server.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AllianceServer.lastSms(NEW_PHONE));
	}
}
