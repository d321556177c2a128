package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the usage-analytics SDK's MobclickAgent: the app reports each screen's resume and
 * pause; this stand-in records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
