// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves. It stands in
// for HT's sign-in server too: doLoginCompleted makes the user from the channel's verify data.
package com.zaltevel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTSDKInfo;
import com.zaltevel.model.HTUser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/** A channel: the SDK of one store, adapted to HT. HTGameProxy creates it and sets its listeners. */
public abstract class HTBaseChannel {
	protected Context mContext;
	public HTSDKInfo mSDKInfo;
	public boolean mShowFunctionMenu;
	public HTLoginListener mLoginListener;
	public HTLogoutListener mLogoutListener;
	public HTPayListener mPayListener;
	public HTExitListener mExitListener;

	protected HTUser mUser;
	protected HTPayInfo mPayInfo;
	protected String mServerId;
	protected String mServerName;
	protected String mRoleId;
	protected String mRoleName;
	protected int mRoleLevel;
	protected String mCustomOrderNumber;
	protected String mCustomServerId;
	protected JSONObject mCustomOrderData;

	public abstract String getChannelKey();

	public abstract String getChannelSDKVersion();

	public void onCreate(Context context) {
		mContext = context;
	}

	public void onStart() {}

	public void onRestart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onWindowFocusChanged(boolean hasFocus) {}

	public void onNewIntent(Intent intent) {}

	public void doLogin(Map<String, String> customParsMap) {}

	public void doLogout(Map<String, String> customParsMap) {}

	public void doExit() {}

	public void doPay(HTPayInfo payInfo) {
		mPayInfo = payInfo;
	}

	/** Takes the keys that the game's enter-game data carries. */
	public void onEnterGame(Map<String, String> customParsMap) {
		mServerId = customParsMap.get("cp_server_id");
		mServerName = customParsMap.get("cp_server_name");
		mRoleId = customParsMap.get("role_id");
		mRoleName = customParsMap.get("role_name");
		try {
			mRoleLevel = Integer.parseInt(customParsMap.get("role_level"));
		} catch (NumberFormatException e) {
			mRoleLevel = 0;
		}
	}

	public void onGameLevelChanged(int newLevel) {
		mRoleLevel = newLevel;
	}

	/**
	 * Verifies the channel's session (verifyMap "sid") and signs the user in; shows the function
	 * menu when createFunctionMenu is true and the game switched the menu on.
	 */
	protected void doLoginCompleted(Map<String, String> verifyMap, Map<String, String> extra, boolean createFunctionMenu) {
		String sid = verifyMap.get("sid");
		if (sid == null || sid.length() == 0) {
			doLoginFailed(HTError.getLoginFailError());
			return;
		}
		String token = UUID.nameUUIDFromBytes(sid.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		mUser = new HTUser(token, String.valueOf(sid.hashCode() & 0x7fffffff), getChannelKey(), sid);
		mLoginListener.onHTLoginCompleted(mUser, extra);
		if (createFunctionMenu && mShowFunctionMenu) {
			doCreateFuntionMenu(true);
		}
	}

	protected void doLoginFailed(HTError error) {
		mLoginListener.onHTLoginFailed(error);
	}

	protected void doLogoutCompleted(Map<String, String> extra) {
		HTUser user = mUser;
		mUser = null;
		mLogoutListener.onHTLogoutCompleted(user, extra);
	}

	protected void doPayCompleted(HTPayResult result) {
		mPayListener.onHTPayCompleted(result);
	}

	protected void doPayFailed(HTError error) {
		mPayListener.onHTPayFailed(error);
	}

	/** The channel's own exit: the game's exit listener, or, when the game asked none, the activity ends. */
	protected void doThirdPartyExit() {
		if (mExitListener != null) {
			mExitListener.onHTThirdPartyExit();
		} else {
			((Activity) mContext).finish();
		}
	}

	protected void doRunnableOnMainLooper(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	protected void doCreateFuntionMenu(boolean isShow) {}
}
