// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.common;

import android.content.Context;

import com.zaltevel.model.HTGameInfo;

/** What HTGameProxy.init was given. */
public class HTDataCenter {
	private static final HTDataCenter instance = new HTDataCenter();

	public HTGameInfo mGameInfo;
	public Context mContext;

	public static HTDataCenter getInstance() {
		return instance;
	}
}
