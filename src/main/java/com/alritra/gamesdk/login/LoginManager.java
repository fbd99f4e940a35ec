/*
 * Turns each account operation into a server request through DataManager. Logins go through
 * login(): on success loginSuccess stores the user in SDKWrapper, saves its token, publishes
 * LOGIN_SUCCESS_DATA, tracks the event and reports 0; on failure loginFailed tracks the error and
 * reports 1. Other operations pass the raw JSON callback on, or adapt it with base1 to a code and
 * a string. thirdLogin can instead hand the guest's auth result to the one-shot hook held by
 * SDKCallBacks. Login results go to the listener passed in, or else to the registered login
 * listener.
 */
package com.alritra.gamesdk.login;

import android.app.Activity;
import android.content.Context;

import com.barton.log.ebarton.EventType;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.data.LoginInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Logins and account operations against the server. Every login result goes to the listener
 * given, else to the registered login listener: 0 with the answer's JSON, 1 with the message.
 */
public class LoginManager {
    private static final LoginManager ins = new LoginManager();

    public static LoginManager getInstance() {
        return ins;
    }

    /**
     * Every server call in this class goes through here, so path and params are all a call needs
     * to supply.
     */
    private static void request(String path, HashMap<String, String> params, SDKCallBack<JSONObject> answer) {
        DataManager.getInstance().request(path, params, answer);
    }

    /**
     * Builds a map from alternating keys and values: params("mobile", "123", "code", "99") gives
     * {mobile=123, code=99}, and params() gives an empty map. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps its later value.
     */
    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * extra must be non-null, because both the success and the failure path read
     * sdk_login_track_id from it for tracking.
     */
    private void login(String path, HashMap<String, String> params, final SDKCallBack.Login listener, final HashMap<String, String> extra) {
        request(path, params, (code, data, msg) -> {
            if (code == 0) {
                loginSuccess(data, listener, extra);
            } else {
                // The listener and extra are wrapped in a LoginEventData.Login so the public
                // loginFailed can reach both the listener and the track id through a single
                // argument.
                LoginEventData.Login loginData = new LoginEventData.Login();
                loginData.login = listener;
                loginData.extras = extra;
                loginFailed(code, msg, loginData);
            }
        });
    }

    /**
     * Keeps the user in SDKWrapper, saves its token for the next auto login, publishes
     * LOGIN_SUCCESS_DATA and calls back 0 with the answer's JSON.
     */
    private void loginSuccess(JSONObject data, SDKCallBack.Login listener, HashMap<String, String> extra) {
        // The fields are read with optString and optBoolean, so a missing key gives "" or false
        // instead of throwing.
        LoginInfo info = new LoginInfo();
        info.userId = data.optString("userId");
        info.token = data.optString("token");
        info.authCode = data.optString("authCode");
        info.loginType = data.optString("loginType");
        info.isNew = data.optBoolean("isNew");
        // The user is set and the token saved before the event and the callback, so anything they
        // trigger already sees the new user.
        SDKWrapper.getInstance().setUser(info.userId, info.authCode, info.token);
        LocalDataManager.getIns().saveToken(info.token);
        EventBus.publish("LOGIN_SUCCESS_DATA", info);
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_succ",
                SDKParamsBuilder.newInstance()
                        .append("sdk_login_channel_type", info.loginType)
                        .append("sdk_login_track_id", extra.get("sdk_login_track_id"))
                        .append("sdk_event_type", "normal"));
        // The listener gets the whole answer JSON as a string, not the LoginInfo built above.
        callBack(listener, 0, data.toString());
    }

    private static void callBack(SDKCallBack.Login listener, int code, String msg) {
        // The passed listener takes priority over the registered one; when both are null the
        // result is dropped without notice.
        SDKCallBack.Login login = listener != null ? listener : SDKCallBacks.getIns().getLoginListener();
        if (login != null) {
            login.callback(code, msg);
        }
    }

    public void guestLogin(Context context) {
        // The empty extra means the success or failure event is tracked with a null track id.
        login("login/guest", params(), null, new HashMap<String, String>());
    }

    /**
     * Guest login is the one channel of this build: false for any other name. While getSnsInfo's
     * hook is set, the guest's auth result (the device id) goes to the hook instead of logging in.
     */
    public boolean thirdLogin(Context context, String sdkName, boolean login, HashMap<String, String> extra) {
        // The match is exact and case-sensitive, so any other name returns false without sending a
        // request.
        if (!"tyGuest".equals(sdkName)) {
            return false;
        }
        SDKCallBack<SnsInfo> hook = SDKCallBacks.getIns().getSnsCallbackHook();
        if (hook == null) {
            login("login/guest", params(), null, extra);
            return true;
        }
        // The hook is cleared before it is called, so it serves one guest auth only; the next
        // thirdLogin logs in normally unless a new hook has been set by then.
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SnsInfo info = new SnsInfo();
        info.type = sdkName;
        // The device id serves as the guest's snsId, and the track id travels in the same ids map
        // so loginBySnsInfo can recover it later.
        info.ids.put("snsId", SDKWrapper.getInstance().getDeviceId());
        info.ids.put("sdk_login_track_id", extra.get("sdk_login_track_id"));
        hook.call(0, info, "");
        return true;
    }

    /**
     * Tracks sdk_c_login_fail with the login's track id and calls back 1 with the message.
     */
    public void loginFailed(int code, String msg, LoginEventData.Login loginData) {
        // loginData.extras must be non-null. The server's code is kept only in the tracked event.
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                SDKParamsBuilder.newInstance()
                        .append("sdk_login_channel_type", loginData.sdkName)
                        .append("sdk_login_track_id", loginData.extras.get("sdk_login_track_id"))
                        .append("sdk_error_code", String.valueOf(code))
                        .append("sdk_error_msg", msg)
                        .append("sdk_event_type", "abnormal"));
        // The caller always hears 1, whatever code the server returned.
        callBack(loginData.login, 1, msg);
    }

    public void loginByToken(String token, SDKCallBack.Login listener, HashMap<String, String> extra) {
        login("login/token", params("token", token), listener, extra);
    }

    public void loginByPwd(String account, String pwd, SDKCallBack.Login callBack, Activity activity, HashMap<String, String> extra) {
        login("login/pwd", params("account", account, "pwd", pwd), callBack, extra);
    }

    /**
     * Forgets the user; cleanSdk also forgets the saved token.
     */
    public void logout(boolean cleanSdk) {
        // The user is cleared with empty strings rather than nulls.
        SDKWrapper.getInstance().setUser("", "", "");
        if (cleanSdk) {
            // Saving "" makes getLastToken report that no account is saved, so the next start has
            // no token to auto-login with.
            LocalDataManager.getIns().saveToken("");
        }
    }

    /**
     * A channel's logout: forgets the user, keeps the saved account.
     */
    public void logout(String typeName) {
        // typeName is not read; this behaves exactly like logout(false).
        logout(false);
    }

    /**
     * Adapts a JSON answer to Base1: on 0 the data JSON becomes a string, on any other code the
     * server message is passed, and the code is forwarded unchanged.
     */
    private static SDKCallBack<JSONObject> base1(final SDKCallBack.Base1 callback) {
        return (code, data, msg) -> callback.callback(code, code == 0 ? data.toString() : msg);
    }

    /**
     * Only the type and snsId are sent to the server; the track id and the extras stay local.
     */
    private static HashMap<String, String> sns(SnsInfo info) {
        return params("snsType", info.type, "snsId", info.ids.get("snsId"));
    }

    public void requestSmsVerifyCode(String mobile, String codeType, SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {
        request("code/sms", params("mobile", mobile, "codeType", codeType), callBack);
    }

    public void requestBindVerifyCode(String mobile, String userId, SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {
        // The code type is fixed at "3" here, and the userId goes along with the mobile.
        request("code/sms", params("mobile", mobile, "codeType", "3", "userId", userId), callBack);
    }

    public void loginByVerifyCode(String mobile, String verifyCode, SDKCallBack.Login listener, Activity activity, HashMap<String, String> extra) {
        login("login/sms", params("mobile", mobile, "code", verifyCode), listener, extra);
    }

    /**
     * Binds the mobile to the logged-in user; on success the game's user action hears 4.
     */
    public void bindByVerifyCode(String mobile, String verifyCode, final SDKCallBack.Login callBack, Activity activity, HashMap<String, String> extra) {
        request("bind/mobile", params("mobile", mobile, "code", verifyCode), (code, data, msg) -> {
            // The user action hears 4 only when the bind succeeds and an action is registered, and
            // it hears it before callBack is called; callBack must be non-null.
            if (code == 0 && SDKCallBacks.getIns().getUserAction() != null) {
                SDKCallBacks.getIns().getUserAction().callback(4);
            }
            callBack.callback(code, code == 0 ? data.toString() : msg);
        });
    }

    public void checkUserIsBindMobile(Activity activity, String phone, SDKCallBack<JSONObject> callback) {
        request("check/mobile", params("mobile", phone), callback);
    }

    public void changePwdByPhoneCode(String mobile, String verifyCode, String pwdMd5, SDKCallBack<JSONObject> callback, Activity activity, HashMap<String, String> extra) {
        request("pwd/sms", params("mobile", mobile, "code", verifyCode, "pwd", pwdMd5), callback);
    }

    public void getV6VerfyCode(String mobile, String type, SDKCallBack.Base1 callback, HashMap<String, String> extra) {
        request("code/sms", params("mobile", mobile, "codeType", type), base1(callback));
    }

    /**
     * Moves the user to a new mobile, proven by the code sent to it and the account's password.
     */
    public void exchangeMobile(String mobile, String vcode, String password, String userId, String extra, SDKCallBack.Base1 callback) {
        // The extra string is not included in the request.
        request("mobile/exchange", params("mobile", mobile, "code", vcode, "pwd", password, "userId", userId), base1(callback));
    }

    public void requestEmailVerifyCode(String email, int purposeType, SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {
        request("code/email", params("email", email, "purpose", String.valueOf(purposeType)), callBack);
    }

    public void loginByEmailVerifyCode(String email, String verifyCode, SDKCallBack.Login callback, Activity activity, HashMap<String, String> extra) {
        login("login/email", params("email", email, "code", verifyCode), callback, extra);
    }

    public void loginByEmailPwd(String email, String pwd, SDKCallBack.Login callBack, Activity activity, HashMap<String, String> extra) {
        login("login/email_pwd", params("email", email, "pwd", pwd), callBack, extra);
    }

    public void changePwdByEmailCode(String email, String verifyCode, String pwdMd5, SDKCallBack<JSONObject> callback, Activity activity, HashMap<String, String> extra) {
        request("pwd/email", params("email", email, "code", verifyCode, "pwd", pwdMd5), callback);
    }

    public void bindByEmailVerifyCode(String userId, String userToken, String email, String verifyCode, SDKCallBack<JSONObject> callback, Activity activity, HashMap<String, String> extra) {
        request("bind/email", params("userId", userId, "token", userToken, "email", email, "code", verifyCode), callback);
    }

    public void checkUserIsBindEmail(Activity activity, String userId, String userToken, SDKCallBack<JSONObject> callback) {
        request("check/email", params("userId", userId, "token", userToken), callback);
    }

    /**
     * Logs in with a channel's auth result from getSnsInfo, under its track id.
     */
    public void loginBySnsInfo(SnsInfo info, SDKCallBack.Login listener) {
        // The track id is moved from info.ids into the extra map, the place where login's tracking
        // looks for it.
        login("login/sns", sns(info), listener, params("sdk_login_track_id", info.ids.get("sdk_login_track_id")));
    }

    public void checkSnsInfo(SnsInfo info, SDKCallBack.Base1 callback) {
        request("check/sns", sns(info), base1(callback));
    }

    public void bindBySnsId(SnsInfo info, String account, SDKCallBack.Base1 listener) {
        // account is not sent; the channel account is identified by type and snsId alone.
        request("bind/sns", sns(info), base1(listener));
    }

    public void unbindBySnsId(SnsInfo info, String account, SDKCallBack.Base1 listener) {
        request("unbind/sns", sns(info), base1(listener));
    }

    /**
     * Whether this device has a guest account, and whose.
     */
    public void checkDevice(SDKCallBack.Base1 callback) {
        request("check/device", params(), base1(callback));
    }

    public void getWXAuthInfo(WeChatAuthInfoReq req) {
        // req.callback gets the raw answer, with the data JSON on 0.
        request("wx/authinfo", params(), req.callback);
    }

    /**
     * Exchanges the WeChat auth code; the game's Weixin callback also hears the result code.
     */
    public void requestWXAuthorize(final WXAuthorizeReq req) {
        request("wx/authorize", params("code", req.code, "state", req.state), (code, data, msg) -> {
            // The Weixin callback hears only the code, on success and failure alike, and is called
            // before req.callback.
            if (SDKCallBacks.getIns().getWeixin() != null) {
                SDKCallBacks.getIns().getWeixin().callback(code);
            }
            req.callback.call(code, data, msg);
        });
    }
}
