/*
 * Resolves ids through the current activity's resources, so ToolUtil.currentActivity must be set
 * and setPackageName called before getResID.
 */
package com.privirix.sdk.Toolkit;

/**
 * Looks resources up by type and name in the package that setPackageName names.
 */
public class ResMgr {
	private static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}

	/** The id of that resource, or 0 when there is none. */
	public static int getResID(String type, String name) {
		return ToolUtil.currentActivity.getResources().getIdentifier(name, type, packageName);
	}
}
