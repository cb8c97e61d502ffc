// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.common;

import android.widget.Toast;

public class HTUtils {
	public static void doShowToast(String msg) {
		Toast.makeText(HTDataCenter.getInstance().mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
