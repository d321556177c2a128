/*
 * Sorts the active network into NONE, WIFI, MOBILE or OTHER through ConnectivityManager. The
 * context kept from construction is read again on each call.
 */
package com.google.android.alliance.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {
	public enum NetWorkState {
		NONE, WIFI, MOBILE, OTHER
	}

	private Context context;

	public NetWorkUtils(Context context) {
		this.context = context;
	}

	public NetWorkState getConnectState() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network and a network not yet connected both count as NONE; the tests clear
		// the active network to reach this branch.
		if (info == null || !info.isConnected())
			return NetWorkState.NONE;
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetWorkState.WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NetWorkState.MOBILE;
		default:
			return NetWorkState.OTHER;
		}
	}
}
