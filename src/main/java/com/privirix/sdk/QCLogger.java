/*
 * Logs everything under one tag. The debug switch is static and one-way: nothing here sets it back
 * to false.
 */
package com.privirix.sdk;

import android.util.Log;

/**
 * The SDK's log, under the tag QCSDK. Debug lines are printed only once showDebugInfo has run.
 */
public class QCLogger {
	private static final String TAG = "QCSDK";
	private static boolean showDebug = false;

	public static void showDebugInfo() {
		showDebug = true;
	}

	public static void d(String msg) {
		if (showDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
