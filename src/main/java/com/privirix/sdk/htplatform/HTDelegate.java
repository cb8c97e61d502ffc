/*
 * Connects the host SDK's addition interfaces to the HTGameProxy SDK. onCreate reads manifest
 * settings, initializes the proxy and registers the login and logout listeners, and each activity
 * lifecycle callback is passed to the matching proxy call. Login and logout results come back
 * through listeners that report "auth" or "cancelauth" events to AdditionManager, and lastUser
 * caches the logged-in user so a repeated auth call can answer without a new login. A purchase
 * builds a transaction plus JSON custom data, PurchaseUtil.PrePurchase creates the order, and on
 * success charge hands an HTPayInfo to doPay. onCreate must run before auth or purchase, because
 * it initializes the proxy and PurchaseUtil and sets mPurchaseRate.
 */
package com.privirix.sdk.htplatform;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.zaltevel.api.HTGameProxy;
import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;
import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IAuthSupport;
import com.privirix.sdk.addition.IDataAnalyzeSupport;
import com.privirix.sdk.addition.IPurchaseSupport;
import com.privirix.sdk.addition.purchase.PrePurchaseHandler;
import com.privirix.sdk.addition.purchase.PurchaseItem;
import com.privirix.sdk.addition.purchase.PurchaseTransaction;
import com.privirix.sdk.addition.purchase.PurchaseUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Addition that handles auth, purchase and event-recording requests. Each request is turned into
 * an HTGameProxy call, and each result is sent back as an AdditionManager event named after the
 * request.
 */
public class HTDelegate extends QCAddition implements IAuthSupport, IPurchaseSupport, IDataAnalyzeSupport {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QCLogger.showDebugInfo();
        QCLogger.d("HTPlatform onCreate");

        // Names and orientation come from manifest meta-data; a missing name becomes an empty
        // string below, so HTGameInfo never receives null for it.
        String gameName = ToolUtil.FindManifestData("HT_GAMENAME");
        String shortName = ToolUtil.FindManifestData("HT_SHORTNAME");
        String direction = ToolUtil.FindManifestData("HT_DIR");

        String rate = ToolUtil.FindManifestData("HT_RATE");
        // HT_RATE is parsed as a decimal integer and replaces the default of 10; charge later
        // passes this value as the exchange rate.
        mPurchaseRate = Integer.parseInt(rate);

        // An absent or empty HT_DIR selects Portrait; any other text must exactly match an
        // HTDirection constant name, because enum valueOf is case-sensitive and throws
        // IllegalArgumentException on an unknown name.
        HTGameInfo.HTDirection dir = (direction == null || direction.length() == 0) ? HTGameInfo.HTDirection.Portrait : HTGameInfo.HTDirection.valueOf(direction);

        if(gameName == null)gameName = "";
        if(shortName == null)shortName = "";

        HTGameInfo gameInfo = new HTGameInfo(gameName, shortName, dir);

        // The proxy is initialized with the current activity before its onCreate and the listener
        // setters run; PurchaseUtil.init prepares the lookup that findPurchase uses in purchase.
        HTGameProxy.init(ToolUtil.currentActivity, gameInfo);
        PurchaseUtil.init();

        // 黑桃游戏相关配置代码
        HTGameProxy.onCreate(ToolUtil.currentActivity);

        // 开启黑桃游戏自定义功能按钮
        HTGameProxy.setShowFunctionMenu(true);
        // 黑桃游戏登陆监听
        HTGameProxy.setLogoinListener(mLoginListener);
        // 黑桃游戏注销监听
        HTGameProxy.setLogoutListener(mLogoutListener);
        // HT日志开关（关闭）
        HTGameProxy.setLogEnable(false);
        // HT调试开关（关闭）
        HTGameProxy.setDebugEnable(false);

    }


    @Override
    public void onPause() {
        HTGameProxy.onPause();
    }

    @Override
    public void onResume() {
        HTGameProxy.onResume();
    }

    @Override
    public void onStart() {
        HTGameProxy.onStart();
    }

    @Override
    public void onStop() {
        HTGameProxy.onStop();
    }

    @Override
    public void onRestart() {
        HTGameProxy.onRestart();
    }

    @Override
    public void onDestroy() {
        HTGameProxy.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HTGameProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HTGameProxy.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        HTGameProxy.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNewIntent(Intent intent) {
        HTGameProxy.onNewIntent(intent);
    }


    /**
     * Exchange rate sent with every payment; it holds 10 only until onCreate overwrites it with
     * HT_RATE.
     */
    private int mPurchaseRate = 10;
    /**
     * Set when a login completes, cleared when a logout completes, and read by auth to answer a
     * repeated login request.
     */
    private HTUser lastUser;

    private HTLoginListener mLoginListener = new HTLoginListener() {

        @Override
        public void onHTLoginFailed(HTError error) {

            // Every login failure is reported as a cancelled operation, and the HTError details
            // are not forwarded.
            AdditionManager.handleEvent("auth", QCErrorCode.CanelOperation.ordinal());

        }

        @Override
        public void onHTLoginCompleted(HTUser user, Map<String, String> extra) {

            lastUser = user;

            // Success carries the SDK token and ids, the app version name and code, and the fixed
            // platform tag "ht" as key/value pairs.
            AdditionManager.handleEvent("auth",
                    QCErrorCode.SUCCESS.ordinal(),
                    "token", user.token,
                    "userid", user.userId,
                    "channel", user.platformId,
                    "channel_userid", user.platformUserId,
                    "version", ToolUtil.GetBundleVersion(),// 应用版本号
                    "versionCode", String.valueOf(ToolUtil.GetBundleVersionCode()),// 应用版本code
                    "3rdplatform", "ht");
        }
    };

    private HTLogoutListener mLogoutListener = new HTLogoutListener() {

        @Override
        public void onHTLogoutFailed(HTError error) {

            // Every logout failure is reported as a cancelled operation, whatever the error.
            AdditionManager.handleEvent("cancelauth", QCErrorCode.CanelOperation.ordinal());
        }

        @Override
        public void onHTLogoutCompleted(HTUser user, Map<String, String> extra) {

            lastUser = null;
            AdditionManager.handleEvent("cancelauth", QCErrorCode.SUCCESS.ordinal());

        }
    };

    /**
     * Payment results are reported under "purchase": failure as SYSTEM_ERROR, success as SUCCESS,
     * with no fields from HTPayResult.
     */
    private HTPayListener mPayListener = new HTPayListener() {

        @Override
        public void onHTPayFailed(HTError error) {

            AdditionManager.handleEvent("purchase", QCErrorCode.SYSTEM_ERROR.ordinal());
        }

        @Override
        public void onHTPayCompleted(HTPayResult result) {

            AdditionManager.handleEvent("purchase", QCErrorCode.SUCCESS.ordinal());
        }
    };

    @Override
    public void auth(Map<String, String> args) {
        // When onStartGame returns false, nothing happens and no "auth" event is sent.
        if(HTGameProxy.onStartGame()){
            // The user cached from the last completed login, until a logout clears it, is replayed
            // with the same fields as onHTLoginCompleted.
            if(lastUser != null){
                //已经登录了，再次触发登录，直接返回
                AdditionManager.handleEvent("auth",
                        QCErrorCode.SUCCESS.ordinal(),
                        "token", lastUser.token,
                        "userid", lastUser.userId,
                        "channel", lastUser.platformId,
                        "channel_userid", lastUser.platformUserId,
                        "version", ToolUtil.GetBundleVersion(),// 应用版本号
                        "versionCode", String.valueOf(ToolUtil.GetBundleVersionCode()),// 应用版本code
                        "3rdplatform", "ht");
            }else{
                // Starts a fresh login; the result arrives asynchronously through mLoginListener,
                // which also fills lastUser.
                HTGameProxy.doLogin(null, mLoginListener);
            }
        }
    }

    @Override
    public void cancelAuth(Map<String, String> args) {
        // The logout result arrives through mLogoutListener, which clears lastUser on success.
        HTGameProxy.doLogout(null, mLogoutListener);
    }

    @Override
    public void recordEvent(Map<String, String> arg) {
        // The eventID key is removed from the caller's own map, so the caller's map has lost it
        // after the call.
        String eventID = arg.get("eventID");
        arg.remove("eventID");
        // For a login event, each game key is renamed to the SDK's key and absent keys are left
        // out; for example {server=3, grade=12} becomes {cp_server_id=3, role_level=12}.
        if (eventID.equalsIgnoreCase("login")) {
            HashMap<String, String> extraMap = new HashMap<String, String>();
            String server = arg.get("server");
            if (server != null) {
                extraMap.put("cp_server_id", server);
            }

            server = arg.get("server_name");
            if (server != null) {
                extraMap.put("cp_server_name", server);
            }

            String roleid = arg.get("role");
            if (roleid != null) {
                extraMap.put("role_id", roleid);
            }

            String rolename = arg.get("role_name");
            if (rolename != null) {
                extraMap.put("role_name", rolename);
            }

            String level = arg.get("grade");
            if (level != null) {
                extraMap.put("role_level", level);
            }

            String newRole = arg.get("new_create");
            if (newRole != null) {
                extraMap.put("is_new_role", newRole);
            }

            HTGameProxy.onEnterGame(extraMap);
        }else if(eventID.equalsIgnoreCase("levelUp")){
            // A grade such as "12" is reported as level 12. Event ids other than login and levelUp
            // are ignored.
            if(arg.containsKey("grade")){
                // 等级无法解析时不上报
                try{
                    HTGameProxy.onGameLevelChanged(Integer.parseInt(arg.get("grade")));
                }catch (Exception e){}
            }


        }
    }

    public void requestQuitGame(Map<String, String> map) {
        // Both exit callbacks finish the current activity and then end the whole process with
        // System.exit(0).
        HTGameProxy.doExit(new HTExitListener() {
            @Override
            public void onHTThirdPartyExit() {
                ToolUtil.currentActivity.finish();
                System.exit(0);
            }

            @Override
            public void onHTGameExit() {
                ToolUtil.currentActivity.finish();
                System.exit(0);
            }
        });
    }

    @Override
    public void purchase(Map<String, String> args) {
        QCLogger.d("HT purchase");
        String account = args.get("account");
        String roleid = args.get("role");
        String server = args.get("server");
        String itemId = args.get("type");
        String count = args.get("count");
        // A fresh 32-character hex string from a random UUID with its hyphens removed, so each
        // purchase gets its own extends_info.
        String extends_info = UUID.randomUUID().toString().replace("-", "");
        String paydata = "ht";
        // The platform argument and the fixed "ht" tag are passed to PrePurchase as its first two
        // arguments.
        String appid = args.get("platform");

        String user_balance = args.get("balance");
        String vip_level = args.get("vip_level");
        String role_level = args.get("role_level");
        String user_party = args.get("user_party");

        // type and count are parsed as integers to look up the item; when no item matches, the
        // method returns without sending any "purchase" event.
        PurchaseItem item = PurchaseUtil.findPurchase(Integer.parseInt(itemId), Integer.parseInt(count));
        if (item != null) {
            // Extra player details travel to the SDK as one JSON string; with org.json, putting a
            // null value removes that key, so absent arguments are simply not stored.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_balance", user_balance);// 用户余额
                jsonObject.put("vip_level", vip_level);// vip等级
                jsonObject.put("role_level", role_level);// 角色等级
                jsonObject.put("user_party", user_party);// 所属帮派
                jsonObject.put("is_pay_month", String.valueOf(item.isMonth));// 月卡标识
                jsonObject.put("coin_image_name", item.icon);// 游戏币图标名称
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Declared final so the anonymous PrePurchaseHandler below can capture it.
            final String custom = jsonObject.toString();
            PurchaseTransaction trans = new PurchaseTransaction(account, roleid, server, extends_info, item);
            // Any non-success code from order creation is forwarded unchanged as the "purchase"
            // result; on success the returned transaction goes to charge, which sends its preOrder
            // as the game order.
            PurchaseUtil.PrePurchase(appid, paydata, trans, new PrePurchaseHandler() {
                @Override
                public void handle(int code, PurchaseTransaction trans) {
                    if (code != QCErrorCode.SUCCESS.ordinal()) {
                        AdditionManager.handleEvent("purchase", code);
                    } else {
                        HTDelegate.this.charge(trans, custom);
                    }
                }
            });
        }
    }


    /**
     * Builds the SDK payment request from a transaction that PrePurchase has accepted; the payment
     * outcome is reported later by mPayListener.
     */
    public void charge(PurchaseTransaction trans, String custom) {

        // The price text is parsed as a float and truncated toward zero, so "6.99" becomes 6 and
        // "30" becomes 30.
        int _price = (int) Float.parseFloat(trans.item.price);

        Log.i("QCSDK", " price:"+_price+", mPurchaseRate:"+mPurchaseRate
            +",unitName:"+trans.item.unitName
            +",sku:"+trans.item.sku
            +",server:"+trans.server
            +",name:"+trans.item.name
            +",desc:"+trans.item.desc
            +",preOrder:"+trans.preOrder
            +",custom:"+custom);

        // The argument order follows the HTPayInfo constructor; the product image address is
        // always null.
        HTPayInfo payInfo = new HTPayInfo(
                _price, // 价格（人民币）
                mPurchaseRate, // 兑换率
                1,
                1,
                trans.item.unitName, // 道具单位
                trans.item.sku, // 道具ID
                trans.server, // 区服ID
                trans.item.name, // 道具名称
                null, // 商品主图地址
                trans.item.desc, // 道具描述
                trans.preOrder, // 游戏订单
                custom // 游戏自定义数据
        );

        HTGameProxy.doPay(payInfo, mPayListener);
    }
}
