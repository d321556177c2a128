/*
 * Robolectric tests for the withdrawal screen, its amount checks and as-you-type clean-up of the
 * amount, binding an Alipay account with an SMS code, the withdrawal records list and the monthly
 * ranking. Each test signs in a phone number, builds an activity, waits for its loading layer to
 * hide, then reads rows through the static row and cell helpers defined here, which MemberJobsTest
 * also imports. The controller in bindAlipayThenWithdraw is kept so the withdrawal screen can be
 * stopped while the bind screen runs and restarted once it returns.
 */
package com.google.android.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.alliance.activity.BindAliPayActivity;
import com.google.android.alliance.activity.PaiHangActivity;
import com.google.android.alliance.activity.TiXianActivity;
import com.google.android.alliance.activity.TixianLogActivity;
import com.google.android.alliance.adapter.PaiHangListAdapter;
import com.google.android.alliance.bean.PaiHangBean;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stand.AllianceServer;

public class MoneyJobsTest extends AllianceTestCase {

	private TiXianActivity tixian() {
		TiXianActivity a = Robolectric.buildActivity(TiXianActivity.class).setup().get();
		waitFor(() -> !shown(a, R.id.layout_loading));
		return a;
	}

	/**
	 * Asks the adapter for the view at position i with no view to recycle, so a row is rendered
	 * from its item even if the list has not laid it out on screen.
	 */
	static View row(Activity a, int list, int i) {
		AdapterView<?> l = a.findViewById(list);
		return l.getAdapter().getView(i, null, l);
	}

	/**
	 * The id must name a TextView in the row; any other view type throws ClassCastException.
	 */
	static String cell(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Types the amount, presses submit and waits for the given toast, which the server reply may
	 * show only after a delay.
	 */
	private void commit(Activity a, String money, String toast) {
		type(a, R.id.et_money, money);
		click(a, R.id.btn_commit);
		waitForToast(toast);
	}

	@Test
	public void withdrawLowersBalance() {
		signIn("13800000001");
		TiXianActivity a = tixian();
		assertEquals("15.80", text(a, R.id.tv_can));
		assertEquals("2.00", text(a, R.id.tv_ing));
		assertEquals("6.00", text(a, R.id.tv_cant));
		assertTrue(text(a, R.id.tv_bind).contains("已绑定支付宝帐号：aming@example.com"));
		commit(a, "10", "提现申请已提交,请等待审核");
		// Withdrawing 10 from 15.80 leaves 5.8, which the screen writes unformatted; reopening it
		// below reads 5.80 and a pending sum of 2.00 + 10 = 12.00.
		assertEquals("5.8", text(a, R.id.tv_can));
		assertEquals("", text(a, R.id.et_money));
		TiXianActivity again = tixian();
		assertEquals("5.80", text(again, R.id.tv_can));
		assertEquals("12.00", text(again, R.id.tv_ing));
	}

	@Test
	public void withdrawalFieldChecks() {
		signIn("13800000001");
		TiXianActivity a = tixian();
		// 15.81 is one cent above the 15.80 available, and "1..5" has two dots.
		String[][] cases = {{"", "提现金额不能为空"}, {"0", "提现金额不能是0"}, {"15.81", "提现金额不能大于可提现金额"},
				{"0.99", "提现金额不能低于1元"}, {"1..5", "提现金额格式输入错误"}};
		for (String[] c : cases) {
			// Clears toasts so that an earlier case's message cannot be read as this case's
			// result.
			ShadowToast.reset();
			type(a, R.id.et_money, c[0]);
			click(a, R.id.btn_commit);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// A fresh screen still shows 15.80, so none of the rejected amounts reached the server.
		assertEquals("15.80", text(tixian(), R.id.tv_can));
	}

	@Test
	public void amountIsNormalisedAsTyped() {
		signIn("13800000001");
		TiXianActivity a = tixian();
		EditText et = a.findViewById(R.id.et_money);
		// Each input is appended one character at a time so the text watcher sees each keystroke:
		// ".5" gets a leading 0, "05" drops its leading zero, and a third decimal place is
		// refused.
		String[][] cases = {{".5", "0.5"}, {"05", "5"}, {"12.345", "12.34"}, {"0.5", "0.5"}};
		for (String[] c : cases) {
			et.setText("");
			for (char k : c[0].toCharArray())
				et.append(String.valueOf(k));
			assertEquals(c[1], et.getText().toString());
			assertEquals(c[1].length(), et.getSelectionEnd());
		}
	}

	@Test
	public void bindAlipayThenWithdraw() {
		signIn("13800000002");
		// The controller is kept so this activity can be paused, stopped and later restarted
		// around the bind screen.
		ActivityController<TiXianActivity> c = Robolectric.buildActivity(TiXianActivity.class).setup();
		TiXianActivity a = c.get();
		waitFor(() -> !shown(a, R.id.layout_loading));
		assertEquals("未绑定支付宝帐号，点击绑定", text(a, R.id.tv_bind));
		type(a, R.id.et_money, "5");
		click(a, R.id.btn_commit);
		assertEquals("请先绑定支付宝", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_bind);
		Intent bindIntent = started(a);
		c.pause().stop();
		BindAliPayActivity b = Robolectric.buildActivity(BindAliPayActivity.class, bindIntent).setup().get();
		click(b, R.id.btn_sendsmscode);
		waitForToast("已发送到您13800000002手机号，请注意查收");
		waitFor(() -> text(b, R.id.btn_sendsmscode).endsWith("\"后重新发送"));
		assertFalse(b.findViewById(R.id.btn_sendsmscode).isClickable()); // no second countdown until this one ends
		click(b, R.id.btn_submit);
		assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());
		type(b, R.id.et_phonenumber, "xiaohong@example.com");
		click(b, R.id.btn_submit);
		waitForToast("验证码错误");
		// The code is the one AllianceServer.lastSms returns for this number, after the wrong
		// empty code failed above.
		type(b, R.id.et_smscode, AllianceServer.lastSms("13800000002"));
		click(b, R.id.btn_submit);
		waitFor(b::isFinishing);
		// Hands the bind screen's result back to the withdrawal screen, which shows the new
		// account at once, without the "已绑定" prefix it gets after a reload.
		shadowOf(a).receiveResult(bindIntent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals("支付宝帐号：xiaohong@example.com", text(a, R.id.tv_bind));
		c.restart().start().resume();
		waitFor(() -> text(a, R.id.tv_bind).startsWith("已绑定支付宝帐号：xiaohong@example.com"));
		commit(a, "5", "提现申请已提交,请等待审核");
	}

	@Test
	public void withdrawalRecords() {
		signIn("13800000001");
		TiXianActivity t = tixian();
		click(t, R.id.tv_look_log);
		TixianLogActivity a = Robolectric.buildActivity(TixianLogActivity.class, started(t)).setup().get();
		waitFor(() -> !shown(a, R.id.layout_loading));
		// The newest record is dated yesterday, and its time text puts two spaces after the date.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		String[][] rows = {{"2.00", "审核中"}, {"3.00", "失败"}, {"5.00", "成功"}};
		for (int i = 0; i < rows.length; i++) {
			View r = row(a, R.id.list_tixian_log, i);
			assertEquals("提现金额：" + rows[i][0], cell(r, R.id.tv_money));
			assertEquals("进度：" + rows[i][1], cell(r, R.id.tv_status));
			if (i == 0)
				assertTrue(cell(r, R.id.tv_time).startsWith("申请时间：" + day + "  "));
		}
		assertEquals(3, ((AdapterView<?>) a.findViewById(R.id.list_tixian_log)).getCount());
		// Account 2 has no records, so the loading layer stays visible with the empty-list
		// message.
		signIn("13800000002");
		TixianLogActivity none = Robolectric.buildActivity(TixianLogActivity.class).setup().get();
		waitFor(() -> "当前无记录".equals(text(none, R.id.tv_loading)));
		assertTrue(shown(none, R.id.layout_loading));
	}

	@Test
	public void failedRecordsLoadIsRetriedOnTap() {
		signIn("13800000001");
		// The first load runs inside withoutRoute and ends on the retry text; the tap afterwards
		// reloads outside it and fills the list.
		TixianLogActivity a = withoutRoute(() -> {
			TixianLogActivity o = Robolectric.buildActivity(TixianLogActivity.class).setup().get();
			waitFor(() -> text(o, R.id.tv_loading).equals("加载失败.点击重试"));
			return o;
		});
		click(a, R.id.tv_loading);
		waitFor(() -> !shown(a, R.id.layout_loading));
		assertEquals(3, ((AdapterView<?>) a.findViewById(R.id.list_tixian_log)).getCount());
	}

	@Test
	public void rankingInOrder() {
		signIn("13800000001");
		PaiHangActivity a = Robolectric.buildActivity(PaiHangActivity.class).setup().get();
		waitFor(() -> !shown(a, R.id.layout_loading));
		// Rows come in descending order of this month's commission: 3.10, 2.30, 1.50, 0.00.
		String[][] rows = {{"小红", "2", "30.00", "3.10"}, {"阿明", "4", "20.00", "2.30"}, {"大伟", "1", "50.00", "1.50"},
				{"小芳", "0", "30.00", "0.00"}};
		int[] badges = {R.drawable.sort_one, R.drawable.sort_two, R.drawable.sort_three, R.drawable.sort_four};
		for (int i = 0; i < rows.length; i++) {
			View r = row(a, R.id.list_paihang, i);
			assertEquals(rows[i][0], cell(r, R.id.tv_name));
			assertEquals("下线人数:" + rows[i][1], cell(r, R.id.tv_off_count));
			assertEquals("任务金额:" + rows[i][2], cell(r, R.id.tv_money));
			assertEquals("本月提成:" + rows[i][3], cell(r, R.id.tv_month));
			assertEquals(badges[i], shadowOf(((ImageView) r.findViewById(R.id.img_paihang)).getBackground()).getCreatedFromResId());
		}
		AdapterView<?> list = a.findViewById(R.id.list_paihang);
		// Eleven copies of the top item make an adapter whose position 10 lies past the four ranks
		// that have badges.
		PaiHangListAdapter eleven = new PaiHangListAdapter(a, Collections.nCopies(11, (PaiHangBean) list.getAdapter().getItem(0)));
		// Rendering position 10 into the view made for position 0 checks that a reused row drops
		// the first-place badge rather than keeping it.
		View recycled = eleven.getView(10, eleven.getView(0, null, list), list); // the top row scrolled away
		assertNull(recycled.findViewById(R.id.img_paihang).getBackground());
	}
}
