// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves. It creates
// the project's HTChannel and passes the game's calls and the lifecycle on to it.
package com.zaltevel.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zaltevel.channel.HTBaseChannel;
import com.zaltevel.channel.HTChannel;
import com.zaltevel.common.HTConsts;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTLog;
import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTSDKInfo;

import java.util.Map;

public class HTGameProxy {
	/** The manifest meta-data that holds the channel's app id and its extend key ("CPId|serverId"). */
	public static final String APP_ID_KEY = "HT_APPID";
	public static final String EXTEND_KEY_KEY = "HT_EXTENDKEY";

	private static HTBaseChannel channel;

	public static void init(Activity activity, HTGameInfo gameInfo) {
		HTDataCenter.getInstance().mGameInfo = gameInfo;
		HTDataCenter.getInstance().mContext = activity;
		Bundle metaData = null;
		try {
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			HTLog.e("no application info: " + e);
		}
		channel = new HTChannel();
		channel.mSDKInfo = new HTSDKInfo(metaText(metaData, APP_ID_KEY), metaText(metaData, EXTEND_KEY_KEY));
	}

	private static String metaText(Bundle metaData, String key) {
		Object value = metaData == null ? null : metaData.get(key);
		return value == null ? null : String.valueOf(value);
	}

	/** True once init has run. */
	public static boolean onStartGame() {
		return channel != null;
	}

	public static void onCreate(Activity activity) {
		channel.onCreate(activity);
	}

	public static void setShowFunctionMenu(boolean show) {
		channel.mShowFunctionMenu = show;
	}

	public static void setLogoinListener(HTLoginListener listener) {
		channel.mLoginListener = listener;
	}

	public static void setLogoutListener(HTLogoutListener listener) {
		channel.mLogoutListener = listener;
	}

	public static void setLogEnable(boolean enable) {
		HTLog.setEnable(enable);
	}

	public static void setDebugEnable(boolean enable) {
		HTConsts.HTSDK_DEBUG = enable;
	}

	public static void onStart() {
		channel.onStart();
	}

	public static void onRestart() {
		channel.onRestart();
	}

	public static void onResume() {
		channel.onResume();
	}

	public static void onPause() {
		channel.onPause();
	}

	public static void onStop() {
		channel.onStop();
	}

	public static void onDestroy() {
		channel.onDestroy();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		channel.onActivityResult(requestCode, resultCode, data);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		channel.onConfigurationChanged(newConfig);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		channel.onWindowFocusChanged(hasFocus);
	}

	public static void onNewIntent(Intent intent) {
		channel.onNewIntent(intent);
	}

	public static void doLogin(Map<String, String> customParsMap, HTLoginListener listener) {
		channel.mLoginListener = listener;
		channel.doLogin(customParsMap);
	}

	public static void doLogout(Map<String, String> customParsMap, HTLogoutListener listener) {
		channel.mLogoutListener = listener;
		channel.doLogout(customParsMap);
	}

	public static void onEnterGame(Map<String, String> customParsMap) {
		channel.onEnterGame(customParsMap);
	}

	public static void onGameLevelChanged(int newLevel) {
		channel.onGameLevelChanged(newLevel);
	}

	public static void doExit(HTExitListener listener) {
		channel.mExitListener = listener;
		channel.doExit();
	}

	public static void doPay(HTPayInfo payInfo, HTPayListener listener) {
		channel.mPayListener = listener;
		channel.doPay(payInfo);
	}
}
