package com.google.android.alliance;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.alliance.activity.MainTabActivity;
import com.google.android.alliance.activity.OrderInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushJobTest extends AllianceTestCase {

	/** The push SDK's broadcast for a pass-through message. */
	private void push(String payload) {
		Intent i = new Intent("com.igexin.sdk.action.alliance");
		i.putExtra("action", 10001);
		if (payload != null)
			i.putExtra("payload", payload.getBytes(UTF_8));
		i.putExtra("taskid", "task1");
		i.putExtra("messageid", "msg1");
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String order(String ad, String title) {
		return "{\"notice_type\":\"1\",\"ad_id\":\"" + ad + "\",\"android_msg\":{\"title\":\"" + title + "\",\"content\":\"快来接单\"}}";
	}

	/** The Intent a tap on the notification posted under this id starts. */
	private static Intent tap(ShadowNotificationManager nm, int id) {
		return shadowOf(nm.getNotification(id).contentIntent).getSavedIntent();
	}

	@Test
	public void eachNewOrderPushOpensItsOrder() {
		signIn("13800000001");
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		push(order("1", "新订单：春季新品推广"));
		push(order("4", "新订单：家居团购"));
		assertEquals(2, nm.size());
		Notification n = nm.getNotification(1);
		assertEquals("新订单：春季新品推广", shadowOf(n).getContentTitle().toString());
		assertEquals("快来接单", shadowOf(n).getContentText().toString());
		for (String ad : new String[] { "1", "4" }) {
			Intent t = tap(nm, Integer.parseInt(ad));
			assertEquals(OrderInfoActivity.class.getName(), t.getComponent().getClassName());
			assertEquals(ad, t.getStringExtra("ORDER_ID"));
			assertTrue(t.getBooleanExtra("NOTICE_OR_LIST", false));
		}
		OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, tap(nm, 1)).setup().get();
		waitFor(() -> !shown(a, R.id.layout_loading));
		assertEquals("春季新品推广", text(a, R.id.order_name));
		assertTrue(shown(a, R.id.layout_take_order));

		push("{\"notice_type\":\"2\",\"msg_id\":\"9\",\"android_msg\":{\"title\":\"公告\",\"content\":\"提现已到账\"}}");
		assertEquals(3, nm.size());
		assertEquals(MainTabActivity.class.getName(), tap(nm, 9).getComponent().getClassName());
		push(null);
		assertEquals(3, nm.size());
	}
}
