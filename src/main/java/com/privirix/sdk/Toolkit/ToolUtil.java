/*
 * Static helpers that all reach the system through currentActivity, so each one needs
 * AdditionManager.onCreate to have run first; before that the null field makes them throw
 * NullPointerException. Manifest meta-data and the package version come from the PackageManager.
 * UI work is posted to the activity's thread, and URIs become file paths through the content
 * resolver.
 */
package com.privirix.sdk.Toolkit;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Helpers on the game's current activity, which AdditionManager.onCreate sets.
 */
public class ToolUtil {
	/**
	 * Static and shared by the whole SDK. It holds the last activity handed to
	 * AdditionManager.onCreate.
	 */
	public static Activity currentActivity;

	/**
	 * The application meta-data value under key as text (numbers included), or null when absent.
	 */
	public static String FindManifestData(String key) {
		try {
			ApplicationInfo info = currentActivity.getPackageManager().getApplicationInfo(
					currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			// String.valueOf turns integer or boolean meta-data into text, so 5 becomes "5". A
			// missing meta-data bundle or key gives null.
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static PackageInfo packageInfo() {
		try {
			return currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package always exists, so a lookup failure is turned into an unchecked
			// exception rather than passed to callers.
			throw new IllegalStateException(e);
		}
	}

	public static String GetBundleVersion() {
		return packageInfo().versionName;
	}

	public static int GetBundleVersionCode() {
		return packageInfo().versionCode;
	}

	public static void runOnUIThread(Runnable runnable) {
		currentActivity.runOnUiThread(runnable);
	}

	/**
	 * The path of a file URI, or the file path that the media store gives for a content URI
	 * (null when it gives none).
	 */
	public static String uri2File(Uri uri) {
		// A file URI carries its path itself; any other URI is looked up in the media store's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = currentActivity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null, and the finally closes the cursor either way.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}
}
