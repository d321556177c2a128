/*
 * Receives push broadcasts; for action 10001 it sends a feedback receipt, decodes the payload's
 * JSON into a NoticeBean and posts a system notification. A notice_type of "1" makes the
 * notification open OrderInfoActivity for the notice's ad_id, and any other type opens
 * MainTabActivity. The same integer, ad_id or msg_id, is both the PendingIntent request code and
 * the notification id.
 */
package com.google.android.alliance.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.alliance.R;
import com.google.android.alliance.activity.MainTabActivity;
import com.google.android.alliance.activity.OrderInfoActivity;
import com.google.android.alliance.bean.NoticeBean;
import com.google.android.alliance.tools.AllianceTools;
import com.igexin.sdk.PushManager;

@SuppressLint("NewApi")
public class AllianceNoticeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		// Only action 10001 is handled; every other action value falls through to the default and
		// is ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据 此处表示有透传消息到来
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			if (payload != null) {
				// The payload bytes are turned into text with the platform's default charset.
				String data = new String(payload);
				NoticeBean noticeBean = AllianceTools.getJsonDataToBean(data,
						NoticeBean.class);
				Intent newIntent;
				if (noticeBean.getNotice_type().equals("1")) { // 有新订单状态
					// 跳到我的订单
					newIntent = new Intent(
							context, OrderInfoActivity.class);
					newIntent.setAction(Intent.ACTION_MAIN);
					// OrderInfoActivity receives the order id as a String, together with
					// NOTICE_OR_LIST set to true.
					newIntent.putExtra("ORDER_ID", String.valueOf(noticeBean.getAd_id()));
					newIntent.putExtra("NOTICE_OR_LIST", true);
					// NEW_TASK is needed because a receiver's context is not an activity;
					// SINGLE_TOP reuses the order screen if it is already on top.
					newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
				} else { // 其他情况

					newIntent = new Intent(context, MainTabActivity.class);
				}
				// The request code is the notify id below, so each notification keeps its own
				// PendingIntent and ORDER_ID; FLAG_UPDATE_CURRENT only refreshes a repeated id.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, Integer.valueOf(noticeBean.getNotice_type().equals("1") ? noticeBean.getAd_id() : noticeBean.getMsg_id()), newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				Notification mNotification = new Notification.Builder(context)
						.setAutoCancel(true).setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.icon_logo)
						.setTicker("你有新的消息")
						.setContentTitle(noticeBean.getAndroid_msg().getTitle())
						.setContentText(noticeBean.getAndroid_msg().getContent())
						.setDefaults(Notification.DEFAULT_SOUND)
						.setContentIntent(pendingIntent).build();
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotification != null) {
					// Notifying with an id already shown replaces that notification, so two
					// notices with ad_id 42 leave only one. The id string must be a decimal
					// integer, or Integer.valueOf throws NumberFormatException.
					if (noticeBean.getNotice_type().equals("1"))
						manager.notify(Integer.valueOf(noticeBean.getAd_id()),
								mNotification);
					else
						manager.notify(Integer.valueOf(noticeBean.getMsg_id()),
								mNotification);
				}
			}

			break;

		default:
			break;
		}
	}
}
