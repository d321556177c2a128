package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the update SDK's UmengUpdateAgent: the check for a newer app version finds none.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
