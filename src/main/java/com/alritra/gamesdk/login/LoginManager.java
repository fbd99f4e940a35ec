package com.alritra.gamesdk.login;

import android.app.Activity;
import android.content.Context;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.login.model.SnsInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Logins and account operations against the server. (Placeholder: the login issue gives it its
 * behaviour.)
 */
public class LoginManager {
    private static final LoginManager ins = new LoginManager();

    public static LoginManager getInstance() {
        return ins;
    }

    public void guestLogin(Context context) {
    }

    public boolean thirdLogin(Context context, String sdkName, boolean login, HashMap<String, String> extra) {
        return false;
    }

    public void loginFailed(int code, String msg, LoginEventData.Login loginData) {
    }

    public void loginByToken(String token, SDKCallBack.Login listener, HashMap<String, String> extra) {
    }

    public void loginByPwd(String account, String pwd, SDKCallBack.Login callBack, Activity activity, HashMap<String, String> extra) {
    }

    public void logout(boolean cleanSdk) {
    }

    public void logout(String typeName) {
    }

    public void requestSmsVerifyCode(String mobile, String codeType, SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {
    }

    public void requestBindVerifyCode(String mobile, String userId, SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {
    }

    public void loginByVerifyCode(String mobile, String verifyCode, SDKCallBack.Login listener, Activity activity, HashMap<String, String> extra) {
    }

    public void bindByVerifyCode(String mobile, String verifyCode, SDKCallBack.Login callBack, Activity activity, HashMap<String, String> extra) {
    }

    public void checkUserIsBindMobile(Activity activity, String phone, SDKCallBack<JSONObject> callback) {
    }

    public void changePwdByPhoneCode(String mobile, String verifyCode, String pwdMd5, SDKCallBack<JSONObject> callback, Activity activity, HashMap<String, String> extra) {
    }

    public void getV6VerfyCode(String mobile, String type, SDKCallBack.Base1 callback, HashMap<String, String> extra) {
    }

    public void exchangeMobile(String mobile, String vcode, String password, String userId, String extra, SDKCallBack.Base1 callback) {
    }

    public void requestEmailVerifyCode(String email, int purposeType, SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {
    }

    public void loginByEmailVerifyCode(String email, String verifyCode, SDKCallBack.Login callback, Activity activity, HashMap<String, String> extra) {
    }

    public void loginByEmailPwd(String email, String pwd, SDKCallBack.Login callBack, Activity activity, HashMap<String, String> extra) {
    }

    public void changePwdByEmailCode(String email, String verifyCode, String pwdMd5, SDKCallBack<JSONObject> callback, Activity activity, HashMap<String, String> extra) {
    }

    public void bindByEmailVerifyCode(String userId, String userToken, String email, String verifyCode, SDKCallBack<JSONObject> callback, Activity activity, HashMap<String, String> extra) {
    }

    public void checkUserIsBindEmail(Activity activity, String userId, String userToken, SDKCallBack<JSONObject> callback) {
    }

    public void loginBySnsInfo(SnsInfo info, SDKCallBack.Login listener) {
    }

    public void checkSnsInfo(SnsInfo info, SDKCallBack.Base1 callback) {
    }

    public void bindBySnsId(SnsInfo info, String account, SDKCallBack.Base1 listener) {
    }

    public void unbindBySnsId(SnsInfo info, String account, SDKCallBack.Base1 listener) {
    }

    public void checkDevice(SDKCallBack.Base1 callback) {
    }

    public void getWXAuthInfo(WeChatAuthInfoReq req) {
    }

    public void requestWXAuthorize(WXAuthorizeReq req) {
    }
}
