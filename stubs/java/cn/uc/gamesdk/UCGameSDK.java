// Stand-in for the UC game SDK (sign-in, billing, float button), which no registry serves. It
// answers init on the main looper, signs in at once with a new session id, charges nothing
// unless a test's own call allows it, and keeps what the float button, extend data and pay
// calls get.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {
	private static final String TAG = "UCGameSDK";
	private static final UCGameSDK sdk = new UCGameSDK();

	private boolean inited;
	private boolean payAllowed;
	private boolean loginClosed;
	private String sid;
	private UCCallbackListener<String> logoutNotifyListener;
	private UCOrientation orientation;
	private UCLoginFaceType loginFaceType;

	/** The activity whose float button shows, or null. */
	public Activity floatButtonActivity;
	public String extendDataType;
	public JSONObject extendData;
	public PaymentInfo lastPayment;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	/** Only a test's own call lets pay succeed; otherwise every payment stays unpaid. */
	public void setPayAllowed(boolean allowed) {
		payAllowed = allowed;
	}

	/** A test's own call has the user close the login screen, so login answers -600. */
	public void setLoginClosed(boolean closed) {
		loginClosed = closed;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void setLoginUISwitch(UCLoginFaceType type) {
		loginFaceType = type;
	}

	/** Answers on the main looper: 0, or -100 when the game id is not positive. */
	public void initSDK(Activity activity, UCLogLevel level, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		final boolean ok = info.getGameId() > 0;
		Log.i(TAG, "initSDK game " + info.getGameId() + " " + orientation + " " + loginFaceType);
		final UCCallbackListener<String> answer = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				inited = ok;
				sid = null;
				answer.callback(ok ? 0 : -100, ok ? "init ok" : "bad game id");
			}
		});
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		logoutNotifyListener = listener;
	}

	/** Answers -10 before init, -600 when the user closed the login screen, else 0 with a new session. */
	public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		if (!inited) {
			listener.callback(-10, "not inited");
			return;
		}
		if (loginClosed) {
			listener.callback(-600, "login screen closed");
			return;
		}
		sid = UUID.randomUUID().toString().replace("-", "");
		listener.callback(0, "login ok");
	}

	public String getSid() {
		return sid;
	}

	/** Ends the session; the logout-notice listener gets -10 before init, -11 when nobody is signed in, else 0. */
	public void logout() throws UCCallbackListenerNullException {
		checkListener(logoutNotifyListener);
		int code = !inited ? -10 : sid == null ? -11 : 0;
		sid = null;
		logoutNotifyListener.callback(code, "logout");
	}

	/** Answers -10 before init, -500 (unpaid) unless pay is allowed, then 0 with the order. */
	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		checkListener(listener);
		lastPayment = info;
		Log.i(TAG, "pay " + info.getAmount() + " for " + info.getCustomInfo());
		if (!inited) {
			listener.callback(-10, null);
		} else if (!payAllowed) {
			listener.callback(-500, null);
		} else {
			listener.callback(0, new OrderInfo("uc" + info.getCustomInfo(), info.getAmount(), 1, "stand-in"));
		}
	}

	public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
		listener.callback(-702, "exit");
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		checkListener(listener);
		if (activity == null) {
			throw new UCFloatButtonCreateException("no activity");
		}
		Log.i(TAG, "createFloatButton");
	}

	public void showFloatButton(Activity activity, int x, int y, boolean visible) {
		floatButtonActivity = visible ? activity : null;
		Log.i(TAG, "showFloatButton " + x + "," + y + " " + visible);
	}

	public void destoryFloatButton(Activity activity) {
		floatButtonActivity = null;
		Log.i(TAG, "destoryFloatButton");
	}

	public void submitExtendData(String type, JSONObject data) {
		extendDataType = type;
		extendData = data;
		Log.i(TAG, "submitExtendData " + type + " " + data);
	}

	private static void checkListener(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("listener is null");
		}
	}
}
