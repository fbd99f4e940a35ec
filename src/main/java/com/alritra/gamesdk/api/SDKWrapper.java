/*
 * Holds the SDK's process-wide state in one eagerly created instance: the ids and server base
 * address from init, the application or activity context, the current activity and dialog, and the
 * logged-in user's uid, auth code and token. It also holds the server language and the game's user
 * info. DataManager reads appId, clientId, server, uid, token and language from here for every
 * request, and until init and setUser run these are empty strings. Manifest meta-data switches are
 * read again on each call. Device id and finger point queries call back synchronously with code 0.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.model.GameUserInfoParam;
import com.alritra.gamesdk.model.ServerLangEnum;
import com.alritra.gamesdk.util.DeviceInfoUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's state: the game's ids and server, the context and current activity, the logged-in
 * user, and the configuration from the application's manifest meta-data.
 */
public class SDKWrapper {
    private static final SDKWrapper ins = new SDKWrapper();

    private Context context;
    private Activity curAct;
    private Dialog curDialog;
    private String appId = "";
    private String clientId = "";
    /**
     * Volatile so that reads on other threads see the latest write, such as DataManager's post
     * reading the server on the io scheduler.
     */
    private volatile String server = "";
    private volatile String uid = "";
    private volatile String authCode = "";
    private volatile String token = "";
    /**
     * Defaults to EN; setServerLanguage ignores null, so the language is never null.
     */
    private ServerLangEnum serverLanguage = ServerLangEnum.EN;
    private String topAct;
    private Bundle topData;
    private boolean lightMode;
    private GameUserInfoParam gameUserInfo;
    private final String exitSDK = "";

    public static SDKWrapper getInstance() {
        return ins;
    }

    public void init(Activity act, int appId, String clientId, String server) {
        setCurAct(act);
        // Stored as text because DataManager sends it as a form value; for example, 1001 becomes
        // "1001".
        this.appId = String.valueOf(appId);
        this.clientId = clientId;
        // A null server becomes "", which DataManager's post skips, so requests go straight to the
        // fallback list.
        this.server = server == null ? "" : server;
    }

    public void updateServer(String server) {
        // Unlike init, this keeps null as is; DataManager's post then finds it empty through
        // TextUtils.isEmpty and skips it.
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    public void setContext(Context context) {
        // Prefers the application context, which outlives activities; a later setCurAct replaces
        // it with the activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The current activity, which is then also the context (dialogs need one that can host a
     * window).
     */
    public void setCurAct(Activity act) {
        curAct = act;
        if (act != null) {
            context = act;
        }
    }

    public Activity getAct() {
        return curAct;
    }

    public Dialog getCurDialog() {
        return curDialog;
    }

    public void setCurDialog(Dialog dialog) {
        curDialog = dialog;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The game id the game gave through setGameUserInfo, else the app id.
     */
    public String getGameId() {
        // An empty game id in the user info also falls back to appId.
        if (gameUserInfo != null && !TextUtils.isEmpty(gameUserInfo.gameId)) {
            return gameUserInfo.gameId;
        }
        return appId;
    }

    public void setGameUserInfo(GameUserInfoParam params) {
        gameUserInfo = params;
    }

    /**
     * Keeps the logged-in user; empty values forget it.
     */
    public void setUser(String uid, String authCode, String token) {
        // Nulls become "", so DataManager's TextUtils.isEmpty check on uid treats the user as
        // logged out and leaves userId and token off requests.
        this.uid = uid == null ? "" : uid;
        this.authCode = authCode == null ? "" : authCode;
        this.token = token == null ? "" : token;
    }

    public String getUid() {
        return uid;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getToken() {
        return token;
    }

    public ServerLangEnum getCurrentServerLanguage() {
        return serverLanguage;
    }

    public void setServerLanguage(ServerLangEnum language) {
        if (language != null) {
            serverLanguage = language;
        }
    }

    public void setTopAct(String topAct, Bundle topData) {
        this.topAct = topAct;
        this.topData = topData;
    }

    public String getTopAct() {
        return topAct;
    }

    public Bundle getTopData() {
        // Never returns null; when no data was set, a new empty Bundle is returned, so writes to
        // it are not kept.
        return topData == null ? new Bundle() : topData;
    }

    public void setLightMode(boolean lightMode) {
        this.lightMode = lightMode;
    }

    /**
     * The SDK whose exit the game must go through, when a login channel records one; none of
     * this build's channels does.
     */
    public String getExitSDK() {
        return exitSDK;
    }

    public boolean enableUseGAID4UUID() {
        return "true".equals(getStringData("alritra_gaid_uuid"));
    }

    /**
     * The application's manifest meta-data named key, as a String; "" when absent.
     */
    public String getStringData(String key) {
        // Before any context is set, every key reads as "", so switches such as alritra_gaid_uuid
        // and alritra_hk_proxy_mode read as off.
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values may be booleans or numbers; String.valueOf turns a boolean true
            // into "true", which is the text enableUseGAID4UUID compares.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e("getStringData " + key + ": " + e.getMessage());
        }
        return "";
    }

    public boolean isNetAvailable() {
        // Precondition: setContext or setCurAct has already run, because context is used here
        // without a null check.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getDeviceId() {
        return ThirdSDKManager.getIns().getDeviceUniqueId();
    }

    public void getDeviceId(SDKCallBack.Base1 callBack) {
        // Calls back at once on the caller's thread with code 0; no failure code is ever sent.
        callBack.callback(0, getDeviceId());
    }

    public void getDeviceId(SDKCallBack.DeviceInfo callBack) {
        callBack.callback(0, getDeviceId());
    }

    /**
     * The device's finger point: its id and the device info, as JSON.
     */
    public void getYiDunZhiWenInfo(SDKCallBack.FingerPointInfo callBack) {
        // Starts from the device info JSON and adds fingerId; a failed put is only logged, and the
        // callback still gets code 0.
        JSONObject json = new JSONObject(DeviceInfoUtil.getDeviceInfo());
        try {
            json.put("fingerId", getDeviceId());
        } catch (Exception e) {
            SDKLog.e(e.getMessage());
        }
        callBack.callback(0, json.toString());
    }

    /**
     * Asks the server for the live detection result of data.
     */
    public void getLiveDetectInfo(final SDKCallBack.LiveDetectInfo callBack, JSONObject data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data == null ? "{}" : data.toString());
        // On success the callback gets the answer's result object as text; on failure it gets
        // DataManager's message.
        DataManager.getInstance().request("device/live_detect", params,
                (code, result, msg) -> callBack.callback(code, code == 0 ? result.toString() : msg));
    }
}
