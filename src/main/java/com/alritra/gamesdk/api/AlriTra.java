/*
 * Exposes the SDK to games as one static facade. Each public method forwards to SDKAPI,
 * SDKCallBacks, GameUtil, SDKWrapper, CUserInfo or LoginManager, and wraps the caller's listener
 * in an SDKCallBack adapter that turns integer result codes into named listener methods. Most
 * public methods also record an sdk_c_verify event through GASDKMnanger, tagged with the method
 * name and a fixed value. Getters record it before returning; the other methods record it after
 * forwarding. Shared static state (server, app id, client id object, first activity and
 * user-action listener) is filled by init, onCreate and setUserActionCallback. Login, guest and
 * switch flows publish the floating-window show event on codes 0 and 2 before notifying the
 * listener.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.config.Platform;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.gameutil.GameUtil;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.CUserInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraLocation;

import java.util.HashMap;

public class AlriTra
{
    /**
     * Server string passed to init. It is public and is overwritten on every init call.
     */
    public static String SERVER;

    /**
     * Wraps the clientId given to init. A new object is built on every init call, and
     * getClientIdObj returns null until the first call.
     */
    private static AlriTraClientID _clientIdObj;

    /**
     * Int app id as last given to init. getAppId does not read it; that method returns
     * SDKWrapper's string value instead.
     */
    public static int _appId;

    /**
     * Holds the first non-null activity passed to init, or the latest one passed to onCreate. Once
     * set, init never replaces it, while onCreate always does.
     */
    private static Activity _act = null;

    /**
     * Listener stored by setUserActionCallback. onExit reads it when the exit result code is 0 and
     * skips the call while it is null.
     */
    private static UserActionCallback _userActionListener;

    public interface StringsProvider
    {
        String getStringData(String key);
    }

    /**
     * Records the sdk_c_verify event and makes no other call, so listener receives no result from
     * this method.
     */
    @SuppressWarnings("unused")
    public static void
    requestDiamondList(final AlriTra.DiamondCallback listener)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "requestDiamondList")
                        .append("sdk_code_line", String.valueOf(102)));
    }

    /**
     * Builds a fresh SDKCallBack.Pay for each purchase call and records a tracking event each
     * time. Callers build it inside their own argument list, so one pay call records two events:
     * this one first, then the caller's own after the SDK call.
     */
    private static SDKCallBack.Pay getPayCallBack(final PurchaseListener callback)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getPayCallBack")
                        .append("sdk_code_line", String.valueOf(110)));
        return new SDKCallBack.Pay()
        {
            @Override
            public void callback(int code, String msg)
            {
                // Code 0 means success, 1 failure, -1 cancel, and 2 or -2 initiated. Any other
                // code is dropped silently. msg is passed through as the orderId argument. The
                // adapter calls callback with no null check, so a non-null listener is required.
                switch (code)
                {
                    case 0:
                        callback.onSuccess(msg);
                        break;
                    case 1:
                        callback.onFail(msg);
                        break;
                    case -1:
                        callback.onCancel(msg);
                        break;
                    // -2 has no body of its own and falls through to 2, so both codes report
                    // onPayInitiated.
                    case -2:
                    case 2:
                        callback.onPayInitiated(msg);
                        break;
                }
            }
        };
    }

    /**
     * Receives purchase results, with the SDK message given as orderId. The adapter from
     * getPayCallBack only calls onSuccess, onFail, onCancel and onPayInitiated; onPayInProcess and
     * onComplete are never reached through it.
     */
    public interface PurchaseListener
    {
        public void onPayInProcess(String orderId);

        public void onPayInitiated(String orderId);

        public void onComplete(int resultCode, String orderId);

        public void onSuccess(String orderId);// 支付成功

        public void onFail(String orderId);// 支付失败

        public void onCancel(String orderId);// 取消支付
    }

    /**
     * Result listener for buyDanJiProds. Each method receives the product id the caller passed in,
     * not the SDK message.
     */
    public interface DanjiPurchaseListener
    {
        /*
         * 支付成功
         *
         * @param prodId 商品id
         */
        void onSuccess(String prodId);

        /*
         * 支付失败
         *
         * @param prodId 商品id
         */
        void onFail(String prodId);

        /*
         * 取消支付
         *
         * @param prodId 商品id
         */
        void onCancel(String prodId);
    }

    /**
     * Sends a fixed count of "1" and an empty appInfo to SDKAPI.pay. The SDK call starts before
     * this method's own tracking event is recorded.
     */
    public static void
    pay(String waresId,
        String waresName,
        String orderId,
        PurchaseListener callback)
    {
        SDKAPI.getIns().pay(waresId, waresName, "1", getPayCallBack(callback), "");
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "pay")
                        .append("sdk_code_line", String.valueOf(141)));
    }

    /**
     * Same request as the pay above, but pid is forwarded to the SDKAPI overload that takes it.
     */
    public static void
    pay(String waresId,
        String waresName,
        int pid,
        PurchaseListener callback)
    {
        SDKAPI.getIns().pay(waresId, waresName, "1", pid, getPayCallBack(callback), "");
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "pay")
                        .append("sdk_code_line", String.valueOf(150)));
    }

    /**
     * Routes to SDKAPI.consumeDiamond rather than SDKAPI.pay, forwarding id, name, count and
     * appInfo. The result reaches callback through the shared code mapping in getPayCallBack.
     */
    public static void consumeDiamond(String waresId,
                                      String waresName,
                                      String waresCount,
                                      String waresPrice,
                                      String appInfo,
                                      PurchaseListener callback)
    {
        SDKAPI.getIns().consumeDiamond(waresId, waresName, waresCount, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "consumeDiamond")
                        .append("sdk_code_line", String.valueOf(160)));
    }

    /**
     * Same as the consumeDiamond above, with pid forwarded as well.
     */
    public static void consumeDiamond(String waresId,
                                      String waresName,
                                      String waresCount,
                                      String waresPrice,
                                      String appInfo,
                                      int pid,
                                      PurchaseListener callback)
    {
        SDKAPI.getIns().consumeDiamond(waresId, waresName, waresCount, pid, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "consumeDiamond")
                        .append("sdk_code_line", String.valueOf(170)));
    }

    /**
     * Adds pid and the extra map. The map is handed to SDKAPI as it is, without any reading or
     * checking here.
     */
    public static void consumeDiamond(String waresId,
                                      String waresName,
                                      String waresCount,
                                      String waresPrice,
                                      String appInfo,
                                      int pid,
                                      PurchaseListener callback,
                                      HashMap extra)
    {
        SDKAPI.getIns().consumeDiamond(waresId, waresName, waresCount, pid, getPayCallBack(callback), appInfo, extra);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "consumeDiamond")
                        .append("sdk_code_line", String.valueOf(180)));
    }

    /**
     * Takes count before name, but SDKAPI.pay expects name before count, so the call swaps them.
     * For example, payDiamond("w1", "3", "Gem", ...) becomes pay("w1", "Gem", "3", ...).
     */
    public static void payDiamond(String waresId, String waresCount,
                                  String waresName, String waresPrice, String appInfo,
                                  final PurchaseListener callback)
    {
        SDKAPI.getIns().pay(waresId, waresName, waresCount, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "payDiamond")
                        .append("sdk_code_line", String.valueOf(189)));
    }

    /**
     * Same swap of count and name as above, with pid forwarded.
     */
    public static void payDiamond(String waresId, String waresCount,
                                  String waresName, String waresPrice, String appInfo,
                                  int pid,
                                  final PurchaseListener callback)
    {
        SDKAPI.getIns().pay(waresId, waresName, waresCount, pid, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "payDiamond")
                        .append("sdk_code_line", String.valueOf(198)));
    }

    public static void payDiamond(String waresId, String waresCount,
                                  String waresName, String waresPrice, String appInfo,
                                  boolean isTip,
                                  final PurchaseListener callback)
    {
        SDKAPI.getIns().pay(waresId, waresName, waresCount, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "payDiamond")
                        .append("sdk_code_line", String.valueOf(207)));
    }

    /**
     * showPayDiamondDialog calls this overload once the user confirms the dialog.
     */
    public static void payDiamond(String waresId, String waresCount,
                                  String waresName, String waresPrice, String appInfo,
                                  int pid,
                                  boolean isTip,
                                  final PurchaseListener callback)
    {
        SDKAPI.getIns().pay(waresId, waresName, waresCount, pid, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "payDiamond")
                        .append("sdk_code_line", String.valueOf(216)));
    }

    /**
     * Also goes through SDKAPI.pay, like payDiamond. Its parameters already arrive in
     * name-then-count order, so they pass through in that order with no swap.
     */
    public static void buyCoinDirect(String productId,
                                     String prodName,
                                     String prodCount,
                                     String prodPrice,
                                     String appInfo,
                                     PurchaseListener callback)
    {
        SDKAPI.getIns().pay(productId, prodName, prodCount, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyCoinDirect")
                        .append("sdk_code_line", String.valueOf(225)));
    }

    /**
     * Same as the buyCoinDirect above, with pid forwarded.
     */
    public static void buyCoinDirect(String productId,
                                     String prodName,
                                     String prodCount,
                                     String prodPrice,
                                     String appInfo,
                                     int pid,
                                     PurchaseListener callback)
    {
        SDKAPI.getIns().pay(productId, prodName, prodCount, pid, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyCoinDirect")
                        .append("sdk_code_line", String.valueOf(234)));
    }

    /**
     * Adds pid and the extra map, both passed straight to the SDKAPI.pay overload that accepts
     * them.
     */
    public static void buyCoinDirect(String productId,
                                     String prodName,
                                     String prodCount,
                                     String prodPrice,
                                     String appInfo,
                                     int pid,
                                     PurchaseListener callback,
                                     HashMap extra)
    {
        SDKAPI.getIns().pay(productId, prodName, prodCount, pid, getPayCallBack(callback), appInfo, extra);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyCoinDirect")
                        .append("sdk_code_line", String.valueOf(243)));
    }

    /**
     * Sends a count of "1" and a null appInfo. Unlike the PurchaseListener path, a null callback
     * is allowed here, and codes 2 and -2 are ignored.
     */
    public static void buyDanJiProds(String prodId, String prodName,
                                     String prodPrice, final DanjiPurchaseListener callback)
    {
        SDKAPI.getIns().pay(prodId, prodName, "1", new SDKCallBack.Pay()
        {

            @Override
            public void callback(int code, String msg)
            {
                // A null listener is skipped, so passing null still starts the purchase but
                // reports nothing back.
                if (null != callback)
                {
                    switch (code)
                    {
                        case 0:
                            // prodId is captured from the enclosing call, so the listener gets the
                            // id the caller supplied and msg is discarded.
                            callback.onSuccess(prodId);
                            break;
                        case 1:
                            callback.onFail(prodId);
                            break;
                        case -1:
                            callback.onCancel(prodId);
                            break;
                    }
                }
            }
        }, null);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyDanJiProds")
                        .append("sdk_code_line", String.valueOf(270)));

    }

    /**
     * Same flow as the other buyDanJiProds, but pid is forwarded to the SDKAPI overload that takes
     * it.
     */
    public static void buyDanJiProds(String prodId, String prodName,
                                     String prodPrice, int pid, final DanjiPurchaseListener callback)
    {
        SDKAPI.getIns().pay(prodId, prodName, "1", pid, new SDKCallBack.Pay()
        {
            @Override
            public void callback(int code, String msg)
            {
                if (null != callback)
                {
                    switch (code)
                    {
                        case 0:
                            callback.onSuccess(prodId);
                            break;
                        case 1:
                            callback.onFail(prodId);
                            break;
                        case -1:
                            callback.onCancel(prodId);
                            break;
                    }
                }
            }
        }, null);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyDanJiProds")
                        .append("sdk_code_line", String.valueOf(297)));
    }

    /**
     * Adds nothing to TYLoginListener. alritraAccount takes this type.
     */
    public interface LoginListener extends TYLoginListener
    {

    }

    /**
     * Result listener for oneKeyBind: code 0 goes to onSuccess, 1 to onFailure and -1 to onBack.
     */
    public interface guestUpgradeListener
    {
        void onSuccess(int code, String msg);// 成功

        void onFailure(int code, String msg);// 失败

        void onBack();
    }

    /**
     * Accepted by requestDiamondList, which never calls it.
     */
    public interface DiamondCallback
    {
        void onSuccess(int code, String msg);// 成功

        void onFailure(int code, String msg);// 失败
    }

    // 自动登录
    public static void autoLogin(final TYLoginListener listener)
    {

        // Starts the SDK login with an adapter. The outcome reaches listener only through the
        // adapter's callback, never as a return value.
        SDKAPI.getIns().login(new SDKCallBack.Login()
        {
            @Override
            public void callback(int code, String msg)
            {
                // Code 0 shows the floating window, then reports success. Code 2 shows it and
                // calls onExtend; code 3 calls onExtend without showing it. Code 1 fails and -1
                // calls onBack; other codes are dropped. Both onExtend calls pass null instead of
                // msg.
                switch (code)
                {
                    case 1:
                        listener.onFailure(code, msg);
                        break;
                    case 0:
                        // The show event is published before the listener is told, so listener
                        // code runs after the window has already been requested.
                        OpenFloatCrossWnd();
                        listener.onSuccess(code, msg);
                        break;
                    case 2:
                        OpenFloatCrossWnd();
                        listener.onExtend(code, null);
                        break;
                    case 3:
                        listener.onExtend(code, null);
                        break;
                    case -1:
                        listener.onBack();
                        break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "autoLogin")
                        .append("sdk_code_line", String.valueOf(330)));
    }

    public static void guestLogin(final TYLoginListener listener)
    {

        // The listener is registered with SDKCallBacks before the guest login starts. A result
        // produced during LoginManager.guestLogin therefore already has a receiver; with the two
        // steps swapped it could arrive before registration.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login()
        {
            @Override
            public void callback(int code, String msg)
            {
                // Uses the same code mapping as autoLogin, including the floating window on codes
                // 0 and 2.
                switch (code)
                {
                    case 1:
                        listener.onFailure(code, msg);
                        break;
                    case 0:
                        OpenFloatCrossWnd();
                        listener.onSuccess(code, msg);
                        break;
                    case 2:
                        OpenFloatCrossWnd();
                        listener.onExtend(code, null);
                        break;
                    case 3:
                        listener.onExtend(code, null);
                        break;
                    case -1:
                        listener.onBack();
                        break;
                }
            }
        });
        // Takes its context from SDKWrapper rather than from an argument, so it depends on what
        // SDKWrapper holds at call time.
        LoginManager.getInstance().guestLogin(SDKWrapper.getInstance().getContext());

        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "guestLogin")
                        .append("sdk_code_line", String.valueOf(367)));
    }

    /**
     * Listener for the user-info methods. Code 0 arrives as onSuccess and 1 as onFailure; other
     * codes never reach it.
     */
    public interface UserInfoCallback
    {
        /**
         * 用户信息操作成功
         */
        void onSuccess(int code, String msg);

        /**
         * 用户信息操作失败
         */
        void onFailure(int code, String msg);
    }

    /**
     * Forwards every field and the platform string to GameUtil.setUserInfo and adapts the result.
     * The adapter calls callback without a null check, so it must be non-null.
     */
    public static void setPlatformUserInfo(String nickName, String trueName,
                                           String address, String idNumber, String contactTel, String sex,
                                           String platform, final UserInfoCallback callback)
    {

        GameUtil.getIns().setUserInfo(nickName, trueName, address, idNumber, contactTel,
                sex, platform, new SDKCallBack.UserInfo()
                {
                    @Override
                    public void callback(int code, String msg)
                    {
                        // Only codes 0 and 1 are handled; anything else leaves callback uncalled.
                        switch (code)
                        {
                            case 0:
                                callback.onSuccess(code, msg);
                                break;
                            case 1:
                                callback.onFailure(code, msg);
                                break;
                        }
                    }
                });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "setPlatformUserInfo")
                        .append("sdk_code_line", String.valueOf(415)));
    }

    /**
     * Delegates with an empty platform string. One call therefore records two tracking events: the
     * inner setPlatformUserInfo event first, then this one.
     */
    public static void setPlatformUserInfo(String nickName, String trueName,
                                           String address, String idNumber, String contactTel, String sex,
                                           final UserInfoCallback callback)
    {
        setPlatformUserInfo(nickName, trueName, address, idNumber, contactTel, sex,
                "", callback);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "setPlatformUserInfo")
                        .append("sdk_code_line", String.valueOf(438)));
    }

    /**
     * The result arrives only through callback, with the SDK message as msg. Codes other than 0
     * and 1 are ignored by the default branch.
     */
    public static void getPlatformUserInfo(final UserInfoCallback callback)
    {
        GameUtil.getIns().getUserInfo(new SDKCallBack.UserInfo()
        {
            @Override
            public void callback(int code, String msg)
            {
                switch (code)
                {
                    case 0:
                        callback.onSuccess(code, msg);
                        break;
                    case 1:
                        callback.onFailure(code, msg);
                        break;
                    default:
                        break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getPlatformUserInfo")
                        .append("sdk_code_line", String.valueOf(465)));
    }

    /**
     * Listener for thirdExtend: code 0 arrives as onSucc and 1 as onFail.
     */
    public interface thirdExtendCallback
    {
        void onSucc(int code, String msg);

        void onFail(int code, String msg);
    }

    /**
     * 第三方扩展接口
     */
    public static void thirdExtend(String extend,
                                   final thirdExtendCallback listener)
    {
        // The extend string is passed to SDKAPI unchanged. Codes other than 0 and 1 are dropped,
        // and listener is called without a null check.
        SDKAPI.getIns().thirdExtend(extend, new SDKCallBack.Extend()
        {
            @Override
            public void callback(int code, String msg)
            {
                switch (code)
                {
                    case 0:
                        listener.onSucc(code, msg);
                        break;
                    case 1:
                        listener.onFail(code, msg);
                        break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "thirdExtend")
                        .append("sdk_code_line", String.valueOf(486)));
    }

    /**
     * sdkName goes straight to SDKAPI.switchAccount. Results follow the autoLogin mapping,
     * including the floating-window show event on codes 0 and 2.
     */
    public static void switchAccount(String sdkName, final TYLoginListener listener)
    {
        SDKAPI.getIns().switchAccount(sdkName, new SDKCallBack.Login()
        {

            @Override
            public void callback(int code, String msg)
            {
                switch (code)
                {
                    case 1:
                        listener.onFailure(code, msg);
                        break;
                    case 0:
                        OpenFloatCrossWnd();
                        listener.onSuccess(code, msg);
                        break;
                    case 2:
                        OpenFloatCrossWnd();
                        listener.onExtend(code, null);
                        break;
                    case 3:
                        listener.onExtend(code, null);
                        break;
                    case -1:
                        listener.onBack();
                        break;
                }
            }

        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "switchAccount")
                        .append("sdk_code_line", String.valueOf(519)));
    }

    /**
     * Returns SDKWrapper's app id string, which is held apart from the int _appId stored by init.
     * The tracking event is recorded before the value is read.
     */
    public static String getAppId()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getAppId")
                        .append("sdk_code_line", String.valueOf(527)));
        return SDKWrapper.getInstance().getAppId();
    }

    /**
     * Returns the string held by SDKWrapper, not the AlriTraClientID object that getClientIdObj
     * returns.
     */
    public static String getClientId()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getClientId")
                        .append("sdk_code_line", String.valueOf(536)));
        return SDKWrapper.getInstance().getClientId();
    }

    /**
     * Reads the dialog slot held by SDKWrapper; setCurrentDialog writes the same slot.
     */
    public static Dialog getCurrentDialog()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getCurrentDialog")
                        .append("sdk_code_line", String.valueOf(545)));
        return SDKWrapper.getInstance().getCurDialog();
    }

    /**
     * Stores the dialog in SDKWrapper first, then records the tracking event.
     */
    public static void setCurrentDialog(Dialog dialog)
    {
        SDKWrapper.getInstance().setCurDialog(dialog);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "setCurrentDialog")
                        .append("sdk_code_line", String.valueOf(555)));
    }

    /**
     * Returns the pay callback currently held by SDKCallBacks and records no tracking event. It is
     * a separate method from the private overload that builds a new adapter for a
     * PurchaseListener.
     */
    public static SDKCallBack.Pay getPayCallBack()
    {
        return SDKCallBacks.getIns().getPayCallBack();
    }

    /**
     * Returns whatever login callback SDKCallBacks holds at the moment of the call.
     */
    public static SDKCallBack.Login getLoginListener()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getLoginListener")
                        .append("sdk_code_line", String.valueOf(567)));
        return SDKCallBacks.getIns().getLoginListener();
    }

    /**
     * Read from SDKWrapper on every call; no copy is kept in this class.
     */
    public static String getAuthCode()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getAuthCode")
                        .append("sdk_code_line", String.valueOf(576)));
        return SDKWrapper.getInstance().getAuthCode();
    }

    /**
     * Read from SDKWrapper on every call; no copy is kept in this class.
     */
    public static String getUid()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getUid")
                        .append("sdk_code_line", String.valueOf(585)));
        return SDKWrapper.getInstance().getUid();
    }

    /**
     * Returns the shared Platform instance from Platform.getIns.
     */
    public static Platform getPf()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getPf")
                        .append("sdk_code_line", String.valueOf(594)));
        return Platform.getIns();
    }

    /**
     * Returns the shared AlriTraDiamond instance from AlriTraDiamond.getIns.
     */
    public static AlriTraDiamond getDiamond()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getDiamond")
                        .append("sdk_code_line", String.valueOf(603)));
        return AlriTraDiamond.getIns();
    }

    public static void init(final Activity act, final int appId, String clientId, String server,
                            final StringsProvider provider)
    {

        SDKLog.i("AlriTra", "AlriTra.init");

        // These three fields are overwritten on every call, even when act is null.
        _appId = appId;
        SERVER = server;
        _clientIdObj = new AlriTraClientID(clientId);
        // Keeps the first non-null activity. For example, init(A, ...) followed by init(B, ...)
        // leaves _act as A, so SDKAPI.init receives A while onActivityCreate receives B.
        if (_act == null && act != null)
        {
            _act = act;
        }
        // With a null act, only the fields above change. SDKAPI is neither initialised nor told of
        // an activity, but the tracking event is still recorded.
        if (act == null)
        {
            SDKLog.e("onCreate--->act== null");
        } else
        {
            // On each call with a non-null act, SDKAPI.init runs before onActivityCreate, so the
            // SDK is configured before the activity is announced.
            SDKAPI.getIns().init(_act, _appId, clientId, server);
            SDKAPI.getIns().onActivityCreate(act);
        }
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "init")
                        .append("sdk_code_line", String.valueOf(626)));
    }

    /**
     * Returns null until init has run at least once.
     */
    public static AlriTraClientID getClientIdObj()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getClientIdObj")
                        .append("sdk_code_line", String.valueOf(634)));
        return _clientIdObj;
    }

    /**
     * Asks SDKAPI to exit for the named sdk. Code 0 calls onClickExit on the listener stored by
     * setUserActionCallback, if one is stored; every other code is ignored.
     */
    public static void onExit(String sdk)
    {
        SDKAPI.getIns().exit(sdk, new SDKCallBack.Exit()
        {
            @Override
            public void callback(int code)
            {
                switch (code)
                {
                    case 0:
                        if (null != _userActionListener)
                        {
                            _userActionListener.onClickExit();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onExit")
                        .append("sdk_code_line", String.valueOf(699)));
    }

    /**
     * type chooses the upload path: 0 uses GameUtil.upLoadNativeHead, 1 uses upLoadPreHead, and
     * any other value fails at once. param is passed to GameUtil unchanged.
     */
    public static void uploadHead(String param, int type,
                                  final CUserInfo.IUploadHeadOb ob)
    {
        if (0 == type)
        {// 上传本地头像
            GameUtil.getIns().upLoadNativeHead(param,
                    new SDKCallBack.UserInfo()
                    {
                        @Override
                        public void callback(int code, String msg)
                        {
                            // Success passes msg alone; failure passes code and msg; other codes
                            // are dropped.
                            switch (code)
                            {
                                case 0:
                                    ob.onUploadSucc(msg);
                                    break;
                                case 1:
                                    ob.onUploadFail(code, msg);
                                    break;
                            }
                        }
                    });
        } else if (1 == type)
        {// 上传预设头像

            GameUtil.getIns().upLoadPreHead(param, new SDKCallBack.UserInfo()
            {
                @Override
                public void callback(int code, String msg)
                {
                    switch (code)
                    {
                        case 0:
                            ob.onUploadSucc(msg);
                            break;
                        case 1:
                            ob.onUploadFail(code, msg);
                            break;
                    }
                }
            });

        } else
        {
            // Any other type fails synchronously, before the method returns, with code -1 and a
            // message looked up by key through ThirdSDKManager. ob is called on every path, so it
            // must be non-null.
            ob.onUploadFail(-1, ThirdSDKManager.getString("ty_sdk_unsupported_custom_avatar_method"));
        }
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "uploadHead")
                        .append("sdk_code_line", String.valueOf(747)));
    }

    /**
     * Records the tracking event and makes no other call.
     */
    public static void inviteFriend()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "inviteFriend")
                        .append("sdk_code_line", String.valueOf(759)));
    }

    /**
     * Passes every location result code and message to callback without filtering. A null callback
     * is allowed and simply receives nothing.
     */
    public static void reportLBS(final AlritraCallback callback)
    {
        AlriTraLocation.getLocation(new SDKCallBack.Base1()
        {
            @Override
            public void callback(int code, String msg)
            {
                if (null != callback)
                {
                    callback.onComplete(code, msg);
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "reportLBS")
                        .append("sdk_code_line", String.valueOf(781)));
    }

    /**
     * Replaces _act unconditionally, unlike init, which keeps the first activity. Nothing is
     * forwarded to SDKAPI here.
     */
    public static void onCreate(String clientId, final Activity act)
    {
        SDKLog.i("AlriTra", "AlriTra.onCreate");
        _act = act;
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onCreate")
                        .append("sdk_code_line", String.valueOf(800)));
    }

    /**
     * Records the event first, then returns whatever SDKAPI.onPluginCreate returns.
     */
    public static boolean onPluginCreate(Application application)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onPluginCreate")
                        .append("sdk_code_line", String.valueOf(808)));
        return SDKAPI.getIns().onPluginCreate(application);
    }

    /**
     * Forwards app to SDKAPI.onApplicationCreate, then records the event.
     */
    public static void onApplicationCreate(String clientId, Application app)
    {
        SDKAPI.getIns().onApplicationCreate(app);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onApplicationCreate")
                        .append("sdk_code_line", String.valueOf(818)));
    }

    /**
     * Forwards both the base context and the application to SDKAPI, then records the event.
     */
    public static void onAttachBaseContext(Context base, Application app)
    {
        SDKAPI.getIns().onAttachBaseContext(base, app);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onAttachBaseContext")
                        .append("sdk_code_line", String.valueOf(827)));
    }

    /**
     * Passes SDKWrapper's activity, not _act, to SDKAPI. The two can differ when init or onCreate
     * was given another activity.
     */
    public static void onPause(String clientId)
    {
        SDKAPI.getIns().onActivityPause(SDKWrapper.getInstance().getAct());
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onPause")
                        .append("sdk_code_line", String.valueOf(836)));
    }

    /**
     * Like onPause, this uses SDKWrapper's activity rather than the _act field.
     */
    public static void onResume(String clientId)
    {
        SDKAPI.getIns().onActivityResume(SDKWrapper.getInstance().getAct());
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onResume")
                        .append("sdk_code_line", String.valueOf(845)));
    }

    // 显示浮动窗
    public static void OpenFloatCrossWnd()
    {
        // Publishes the show event with no payload and records no tracking event. The login, guest
        // and switch adapters call it on codes 0 and 2.
        EventBus.publish("VIEW_FLOAT_WIN_SHOW", null);
    }

    // 隐藏浮动窗
    public static void HideFloatCrossWnd()
    {
        // Counterpart of OpenFloatCrossWnd, but unlike it this also records a tracking event.
        EventBus.publish("VIEW_FLOAT_WIN_HIDE", null);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "HideFloatCrossWnd")
                        .append("sdk_code_line", String.valueOf(864)));
    }

    /**
     * Returns SDKWrapper's activity rather than the _act field kept in this class.
     */
    public static Activity getAct()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getAct")
                        .append("sdk_code_line", String.valueOf(883)));
        return SDKWrapper.getInstance().getAct();
    }

    /**
     * Runs switchAccount with "tyGuest" and loginlistener, so results follow switchAccount's code
     * mapping. Two tracking events are recorded: switchAccount's first, then this one.
     */
    public static void alritraAccount(final guestUpgradeListener guestlistener,
                                    final LoginListener loginlistener)
    {
        switchAccount("tyGuest", loginlistener);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "alritraAccount")
                        .append("sdk_code_line", String.valueOf(894)));
    }

    /**
     * Code 0 means success, 1 failure and -1 back; other codes are ignored. Unlike the login
     * flows, no floating-window event is published here.
     */
    public static void oneKeyBind(final guestUpgradeListener listener)
    {
        SDKAPI.getIns().bindAccountByMobile(new SDKCallBack.Login()
        {

            @Override
            public void callback(int code, String msg)
            {
                switch (code)
                {
                    case 0:
                        listener.onSuccess(code, msg);
                        break;
                    case 1:
                        listener.onFailure(code, msg);
                        break;
                    case -1:
                        listener.onBack();
                        break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "oneKeyBind")
                        .append("sdk_code_line", String.valueOf(918)));
    }

    public interface showForumListener
    {
        void onBack();
    }

    /**
     * url goes to GameUtil.showService. Whatever code comes back, listener.onBack is called and
     * msg is discarded.
     */
    public static void showDdzForum(String url, final showForumListener listener)
    {
        GameUtil.getIns().showService(url, new SDKCallBack.UserInfo()
        {
            @Override
            public void callback(int code, String msg)
            {
                listener.onBack();
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "showDdzForum")
                        .append("sdk_code_line", String.valueOf(936)));
    }

    /**
     * Records the tracking event only; listener is not called.
     */
    public static void showForum(final showForumListener listener)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "showForum")
                        .append("sdk_code_line", String.valueOf(944)));

    }

    /**
     * Forwards to CUserInfo.uploadLifePic, which receives ob directly; no adapter is built in this
     * method.
     */
    public static void uploadLifePic(String param,
                                     CUserInfo.IUploadHeadOb ob)
    {
        CUserInfo.uploadLifePic(param, ob);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "uploadLifePic")
                        .append("sdk_code_line", String.valueOf(790)));
    }

    /**
     * Codes from SDKCallBacks map in order: 0 exit, 1 service view, 2 enter third APK, 3 exit
     * third APK, 4 bind mobile, 5 close music. onWeiXinCallback is fed separately by the Weixin
     * hook with the raw code.
     */
    public interface UserActionCallback
    {
        void onClickExit();

        void onOpenServiceView();

        void onEnterThirdAPK();

        void onExitThirdAPK();

        // 微信回调
        void onWeiXinCallback(int errcode);

        // 绑定手机成功
        void bindMobileSuccess();

        void onCloseMusic();
    }


    public static void reportUser(String userId, String reportType,
                                  final ReportUserListener reportUserListener)
    {
        GameUtil.getIns().reportUser(userId, reportType, new SDKCallBack.UserInfo()
        {
            @Override
            public void callback(int code, String msg)
            {
                // Here code 1 means success, and every other code, 0 included, is a failure;
                // elsewhere in this class 0 means success. For example, callback(0, msg) reaches
                // onReportFail.
                if (code == 1)
                {
                    reportUserListener.onReportSuccess(code, msg);
                } else
                {
                    reportUserListener.onReportFail(code, msg);
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "reportUser")
                        .append("sdk_code_line", String.valueOf(1023)));
    }

    /**
     * Stores callback for onExit and installs two hooks in SDKCallBacks, without recording a
     * tracking event. Both hooks call callback without a null check, so a non-null listener is
     * required.
     */
    public static void setUserActionCallback(final UserActionCallback callback)
    {
        _userActionListener = callback;
        SDKCallBacks.getIns().setUserAction(new SDKCallBack.UserAction()
        {
            @Override
            public void callback(int msg)
            {
                // Codes 0 to 5 map to the listener methods in the order shown; other codes are
                // dropped.
                switch (msg)
                {
                    case 0:
                        // Code 0 arrives here as well as through onExit's own path, so onClickExit
                        // can fire from either route.
                        callback.onClickExit();
                        break;
                    case 1:
                        callback.onOpenServiceView();
                        break;
                    case 2:
                        callback.onEnterThirdAPK();
                        break;
                    case 3:
                        callback.onExitThirdAPK();
                        break;
                    case 4:
                        callback.bindMobileSuccess();
                        break;
                    case 5:
                        callback.onCloseMusic();
                        break;
                }

            }
        });

        // Every Weixin code is forwarded as errcode without filtering.
        SDKCallBacks.getIns().setWeixin(new SDKCallBack.Weixin()
        {
            @Override
            public void callback(int msg)
            {
                callback.onWeiXinCallback(msg);
            }
        });
    }

    /**
     * Records the tracking event only; listener is not called.
     */
    public static void showCSWithParent(final showForumListener listener)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "showCSWithParent")
                        .append("sdk_code_line", String.valueOf(1031)));
    }

    /**
     * For this listener success is code 1, not 0; see reportUser.
     */
    public interface ReportUserListener
    {
        void onReportSuccess(int code, String msg);

        void onReportFail(int code, String msg);
    }

    /**
     * Accepted by setPassword, which records the tracking event and never calls it.
     */
    public interface userEditPasswordListener
    {
        void onSuccess(int code, String msg);// 成功

        void onFailure(int code, String msg);// 失败

        void onBack();
    }

    /**
     * Records the tracking event and makes no other call.
     */
    public static void setPassword(final userEditPasswordListener listener)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "setPassword")
                        .append("sdk_code_line", String.valueOf(1039)));
    }

    /**
     * Returns true for every ctx, null included, without using it.
     */
    public static boolean hasAlritraDB(Context ctx)
    {
        return true;
    }

    // 确认后调用payDiamond
    public static void showPayDiamondDialog(String content, final String waresId, final String waresCount,
                                            final String waresName, final String waresPrice, final String appInfo, final boolean isTip, final int pid,
                                            final PurchaseListener callback)
    {
        // The dialog is built with SDKWrapper's context rather than an argument and is shown at
        // once. Since Android shows dialogs only from the main thread, this must be called there.
        AlertDialog.Builder builder = new AlertDialog.Builder(SDKWrapper.getInstance().getContext());
        builder.setMessage(content).setNegativeButton(
                ThirdSDKManager.getString("ty_sdk_cancel"),
                new DialogInterface.OnClickListener()
                {

                    // The cancel button does nothing beyond the dialog's own dismissal, so
                    // callback never receives onCancel from it.
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).setPositiveButton(
                ThirdSDKManager.getString("ty_sdk_confirm"),
                new DialogInterface.OnClickListener()
                {

                    // Payment starts only on confirmation, through the payDiamond overload that
                    // takes pid and isTip.
                    public void onClick(DialogInterface dialog, int which)
                    {
                        payDiamond(waresId, waresCount, waresName, waresPrice, appInfo, pid, isTip, callback);
                    }
                }).show();
        // This event is recorded when the dialog is shown, before the user makes any choice;
        // payDiamond records its own event on confirmation.
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "showPayDiamondDialog")
                        .append("sdk_code_line", String.valueOf(1091)));
    }
}
