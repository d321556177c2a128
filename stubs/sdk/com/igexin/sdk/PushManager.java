package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Stand-in for the push SDK's PushManager: gives this install one stable client id and accepts the
 * receipts the app sends for delivered messages. Pushes themselves are the broadcast the README
 * describes.
 */
public class PushManager {
	private static PushManager instance;

	public static PushManager getInstance() {
		if (instance == null)
			instance = new PushManager();
		return instance;
	}

	public String getClientid(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String id = sp.getString("PUSH_CLIENT_ID", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("PUSH_CLIENT_ID", id).commit();
		}
		return id;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return taskid != null && messageid != null;
	}
}
