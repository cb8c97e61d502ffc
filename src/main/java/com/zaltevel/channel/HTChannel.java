/*
 * Connects the framework's channel hooks to the UC game SDK: initialisation, login, logout,
 * payment, exit, the floating menu button and role data submission. onCreate starts init, and
 * doLogin starts it again if it has not yet succeeded. A login asked for before init succeeds is
 * parked in a flag, and the init callback replays it. Three flags shared by the callbacks (init
 * succeeded, init already called, login pending) coordinate this, and a UC answer of -10 clears
 * the init guard and reruns initSDK. A payment first gets an order number through
 * HTPayOrderNumber, then hands UC a PaymentInfo carrying that number.
 */
package com.zaltevel.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.zaltevel.common.HTConsts;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTUtils;
import com.zaltevel.listener.HTPayOrderListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.request.HTPayOrderNumber;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HTChannel extends HTBaseChannel {
	/**
	 * Second part of extendKey, or 0 when parsing fails; it goes into both the GameParamInfo and
	 * each PaymentInfo.
	 */
	private int mUCServerId = 0;
	/**
	 * Only the init callback's code 0 sets this; a -100 answer or a null-listener exception clears
	 * it, and doLogin reads it to choose between init and login.
	 */
	private boolean mIsInitSucceed = false;
	/**
	 * Keeps initSDK from running twice. The retry button in the init-failure dialog and a UC
	 * answer of -10 (not initialised) clear it.
	 */
	private boolean mIsDidCallInitSDKMethod = false;
	/**
	 * True while a login waits for init; the init success callback then calls doLogin(null), and
	 * doLogin clears it just before calling UC login.
	 */
	private boolean mIsDidCallDoLoginMethod = false;

	/**
	 * Code 0 passes UC's session id on under the key "sid" for verification; -10 reports a login
	 * failure and restarts init. Any other code, apart from the -600 case below, reports nothing.
	 */
	private UCCallbackListener<String> mLoginCallbackListener = new UCCallbackListener<String>() {
		@Override
		public void callback(int code, String msg) {
			HTLog.d("UCGameSdk登录接口返回数据:" + "code=" + code + ",msg=" + msg);

			if (code == 0) {
				Map<String, String> verifyMap = new HashMap<String, String>();
				verifyMap.put("sid", UCGameSDK.defaultSDK().getSid());

				doLoginCompleted(verifyMap, null, true);
			}

			if (code == -10) {
				doLoginFailed(HTError.getLoginFailError());
				mIsDidCallInitSDKMethod = false;
				initSDK();

				mIsDidCallDoLoginMethod = false;
			}
			// A -600 code is reported as a cancel only while no doLogin call is waiting for init.
			if (code == -600 && !mIsDidCallDoLoginMethod) {
				doLoginFailed(HTError.getLoginCancelError());
			}
		}
	};

	/**
	 * A -10 answer reruns init without reporting any pay result; 0 with an order reports
	 * completion, -500 reports a cancel, and any other code reports nothing.
	 */
	private UCCallbackListener<OrderInfo> mPayResultListener = new UCCallbackListener<OrderInfo>() {

		@Override
		public void callback(int statusCode, OrderInfo orderInfo) {
			if (statusCode == -10) {
				mIsDidCallInitSDKMethod = false;
				initSDK();
			}

			if (statusCode == 0 && orderInfo != null) {
				// 订单号
				String orderId = orderInfo.getOrderId();
				// 订单金额
				float orderAmount = orderInfo.getOrderAmount();
				// 支付方式
				int payWay = orderInfo.getPayWay();
				// 支付方式名称
				String payWayName = orderInfo.getPayWayName();

				HTLog.d(orderId + "," + orderAmount + "," + payWay + ","
						+ payWayName);

				// The order fields are only logged; the completion result passed on is built from
				// null.
				doPayCompleted(HTPayResult.getPayCompleteResult(null));
			}
			if (statusCode == -500) {
				doPayFailed(HTError.getPayCancelError());
			}
		}
	};

	private void initSDK() {
		if (!mIsDidCallInitSDKMethod) {

			int cpId = 0;
			try {
				// Expects extendKey as "cpId|serverId", e.g. "123|45" gives cpId 123 and server
				// 45. split takes a regex, so the pipe must be escaped. A missing part, a
				// non-number or a null key sets both to 0.
				String extendKeys[] = mSDKInfo.extendKey.split("\\|");
				cpId = Integer.parseInt(extendKeys[0]);
				mUCServerId = Integer.parseInt(extendKeys[1]);
			} catch (Exception e) {
				cpId = 0;
				mUCServerId = 0;

				HTLog.e("解析参数异常");
			}

			GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(cpId);
			// appId is parsed outside the try, so a non-numeric appId throws out of initSDK before
			// the guard below is set.
			gpi.setGameId(Integer.parseInt(mSDKInfo.appId));
			gpi.setServerId(mUCServerId);
			gpi.setFeatureSwitch(new FeatureSwitch(true, false));

			// Landscape in the game info selects UC landscape; any other direction gives portrait.
			UCGameSDK.defaultSDK()
					.setOrientation(
							HTDataCenter.getInstance().mGameInfo.direction == HTGameInfo.HTDirection.Landscape ? UCOrientation.LANDSCAPE
									: UCOrientation.PORTRAIT);
			// 使用插件形式的登录页
			UCGameSDK.defaultSDK().setLoginUISwitch(
					UCLoginFaceType.USE_WIDGET);
			try {
				// mContext must be an Activity here, or the cast throws. The debug constant
				// selects both DEBUG logging and the SDK's debug flag; otherwise logging is ERROR
				// only.
				UCGameSDK.defaultSDK().initSDK(
						(Activity) mContext,
						HTConsts.HTSDK_DEBUG ? UCLogLevel.DEBUG : UCLogLevel.ERROR,
						HTConsts.HTSDK_DEBUG, gpi, new UCCallbackListener<String>() {

							@Override
							public void callback(int code, String msg) {
								// Codes other than 0 and -100 change no state and show no dialog.
								switch (code) {
								// 初始化SDK成功
								case 0:

									mIsInitSucceed = true;

									// Replays the login that doLogin queued while init was still
									// running.
									if (mIsDidCallDoLoginMethod) {
										doLogin(null);
									}
									break;
								// 初始化SDK失败
								case -100:
									mIsInitSucceed = false;

									onInitFailed();
									break;
								}
							}
						});
			} catch (UCCallbackListenerNullException e1) {
				e1.printStackTrace();

				mIsInitSucceed = false;

				onInitFailed();
			}

			// Set even when init failed synchronously, so later initSDK calls do nothing until the
			// retry button or a -10 answer clears it.
			mIsDidCallInitSDKMethod = true;
		}
	}

	/**
	 * Shows the dialog only while init has not succeeded. It cannot be cancelled, so the user must
	 * pick retry or exit.
	 */
	private void onInitFailed() {
		if (!mIsInitSucceed) {
			doRunnableOnMainLooper(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							mContext);

					alertDialog.setTitle("提示");
					alertDialog.setMessage("游戏初始化失败，请检查网络连接是否正常");
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton("重试",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// Clearing the guard first is what lets the following initSDK
									// call actually run again.
									mIsDidCallInitSDKMethod = false;

									initSDK();
								}
							});
					alertDialog.setNegativeButton("退出游戏",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									doThirdPartyExit();
								}
							});
					alertDialog.show();
				}
			});
		}
	}

	/**
	 * Posted to the main looper; used on activity destroy and when UC reports logout code 0.
	 */
	private void ucSdkDestoryFloatButton() {
		doRunnableOnMainLooper(new Runnable() {
			@Override
			public void run() {
				UCGameSDK.defaultSDK().destoryFloatButton((Activity) mContext);
			}
		});
	}

	@Override
	public void onCreate(Context context) {
		super.onCreate(context);

		initSDK();
		try {
			// Code -10 restarts init; -11 and 0 start a new login, and 0 first removes the float
			// button. -2 goes through doLogout, which also calls UC logout.
			UCGameSDK.defaultSDK().setLogoutNotifyListener(
					new UCCallbackListener<String>() {
						public void callback(int statuscode, String msg) {
							String s = "游戏接收到用户退出通知。" + msg + statuscode;
							HTLog.d(s);

							if (statuscode == -10) {
								mIsDidCallInitSDKMethod = false;
								initSDK();
							}

							if (statuscode == -11) {
								doLogin(null);
							}

							if (statuscode == 0) {
								ucSdkDestoryFloatButton();
								doLogin(null);
							}

							if (statuscode == -2) {
								doLogout(null);
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 游戏Activity销毁时销毁悬浮按钮
		ucSdkDestoryFloatButton();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getChannelKey() {
		return "uca";
	}

	@Override
	public String getChannelSDKVersion() {
		return "3.5.3.1";
	}

	@Override
	public void doLogin(Map<String, String> customParsMap) {
		super.doLogin(customParsMap);

		mIsDidCallDoLoginMethod = true;

		// Before init succeeds this only triggers init; the pending flag set above makes the init
		// callback call doLogin again.
		if (!mIsInitSucceed) {
			initSDK();
		} else {
			// Cleared before calling login, so a later -600 from the login listener is reported as
			// a cancel.
			mIsDidCallDoLoginMethod = false;
			try {
				UCGameSDK.defaultSDK().login((Activity) mContext,
						mLoginCallbackListener);
			} catch (UCCallbackListenerNullException e) {
				e.printStackTrace();

				HTLog.e("登录异常，error=" + e.getMessage());
			}
		}
	}

	@Override
	public void doLogout(Map<String, String> customParsMap) {
		super.doLogout(customParsMap);

		// 直接判定登出成功
		doLogoutCompleted(null);
		// Completion has already been reported, so a failing UC logout is only logged.
		try {
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {
			HTLog.e("登出异常，error=" + e.getMessage());
		}
	}

	@Override
	public void doPay(HTPayInfo payInfo) {
		super.doPay(payInfo);

		// The toast shows the chosen total, e.g. price 6 and count 3 show 18; both are then forced
		// to 1, so the order and the UC amount become 1.
		if (HTConsts.HTSDK_DEBUG) {
			HTUtils.doShowToast("当前为Debug模式，选择金额为" + mPayInfo.price * mPayInfo.count
					+ "元，实际充值金额为1元。");

			mPayInfo.price = 1;
			mPayInfo.count = 1;
		}

		final Map<String, String> parsMap = new HashMap<String, String>();
		// A null server id is sent as an empty string; the other values are put in as they are.
		parsMap.put("psid", mServerId == null ? "" : mServerId);
		parsMap.put("uid", mUser.userId);
		// Amount is price times count, the same product later given to UC.
		parsMap.put("amount", "" + mPayInfo.price * mPayInfo.count);
		parsMap.put("extinfo", payInfo.cpExtendInfo);
		parsMap.put("psname", mServerName);
		parsMap.put("rolename", mRoleName);
		parsMap.put("level", "" + mRoleLevel);
		parsMap.put("roleid", mRoleId);

		// The order request is started on the main looper, and UC pay is only called from its
		// completion callback.
		doRunnableOnMainLooper(new Runnable() {
			@Override
			public void run() {
				HTPayOrderNumber payOrderNumber = new HTPayOrderNumber();
				payOrderNumber.doCreatePayOrderNumber(parsMap,
						new HTPayOrderListener() {
							@Override
							public void onHTPayOrderNumberFailed(HTError error) {
								// Clears any order data left by an earlier payment. The server's
								// message is shown only when it is non-empty, and a generic pay
								// failure is reported either way.
								mCustomOrderNumber = null;
								mCustomServerId = null;
								mCustomOrderData = null;

								if (error != null
										&& !HTUtils
												.isNullOrEmpty(error.message)) {
									HTUtils.doShowToast(error.message);
								}

								doPayFailed(HTError.getPayFailError());
							}

							@Override
							public void onHTPayOrderNumberCompleted(
									String orderNumber, String customServerId,
									JSONObject customData) {
								mCustomOrderNumber = orderNumber;
								mCustomServerId = customServerId;
								mCustomOrderData = customData;

								PaymentInfo ucPaymentInfo = new PaymentInfo();
								// The order number reaches UC as custom info. The role id given to
								// UC is the platform user id, not the role id sent with the order
								// request.
								ucPaymentInfo
										.setCustomInfo(mCustomOrderNumber);
								ucPaymentInfo.setServerId(mUCServerId);
								ucPaymentInfo
										.setRoleId(mUser.platformUserId);
								ucPaymentInfo.setRoleName(mRoleName);
								ucPaymentInfo.setGrade("" + mRoleLevel);
								ucPaymentInfo.setNotifyUrl(mPayInfo.callbackUrl);
								ucPaymentInfo.setAmount(mPayInfo.price
										* mPayInfo.count);

								try {
									UCGameSDK.defaultSDK()
											.pay(mContext, ucPaymentInfo,
													mPayResultListener);
								} catch (UCCallbackListenerNullException e) {
									HTLog.e("支付异常，error=" + e.getMessage());
								}
							}
						});
			}
		});
	}

	@Override
	public void doExit() {
		super.doExit();

		// Only code -702 leads to the third-party exit; any other answer leaves the game running.
		UCGameSDK.defaultSDK().exitSDK((Activity) mContext,
				new UCCallbackListener<String>() {

					@Override
					public void callback(int code, String msg) {
						if (-702 == code) {
							HTLog.d("退出SDK");

							doThirdPartyExit();
						}
					}
				});
	}

	@Override
	protected void doCreateFuntionMenu(boolean isShow) {
		// Creates the float button and then shows it at position 0,0 on the main looper; a failure
		// to create or a null listener is only logged.
		doRunnableOnMainLooper(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(
							(Activity) mContext,
							new UCCallbackListener<String>() {
								@Override
								public void callback(int statuscode, String data) {
									HTLog.d("statusCode == " + statuscode
											+ "  data == " + data);
								}
							});
					UCGameSDK.defaultSDK().showFloatButton(
							(Activity) mContext, 0, 0, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
					HTLog.e("UCCallbackListenerNullException=" + e);
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
					HTLog.e("UCFloatButtonCreateException=" + e);
				}
			}
		});
	}

	@Override
	public void onEnterGame(Map<String, String> customParsMap) {
		super.onEnterGame(customParsMap);

		try {
			// roleId is the platform user id, and zone id and name come from the server fields.
			// Any exception from building the JSON or submitting it is logged and not passed on.
			JSONObject jsonExData = new JSONObject();
			jsonExData.put("roleId", mUser.platformUserId);
			jsonExData.put("roleName", mRoleName);
			jsonExData.put("roleLevel", "" + mRoleLevel);
			jsonExData.put("zoneId", mServerId);
			jsonExData.put("zoneName", mServerName);

			UCGameSDK.defaultSDK()
					.submitExtendData("loginGameRole", jsonExData);

			HTLog.d("UCGameSDK 提交游戏扩展数据功能调用成功");
		} catch (Exception e) {
			HTLog.e("UCGameSDK 提交游戏扩展数据功能调用异常，error=" + e.toString());
		}
	}

	@Override
	public void onGameLevelChanged(int newLevel) {
		super.onGameLevelChanged(newLevel);
	}
}
