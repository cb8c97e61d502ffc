// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.common;

import android.util.Log;

/** The SDK's log: d only while enabled, e always. */
public class HTLog {
	private static final String TAG = "HTSDK";
	private static boolean enabled = false;

	public static void setEnable(boolean enable) {
		enabled = enable;
	}

	public static void d(String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
