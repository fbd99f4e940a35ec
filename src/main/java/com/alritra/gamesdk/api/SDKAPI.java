/*
 * Serves as the single entry point a game calls into the SDK. getIns lazily loads one concrete
 * subclass by reflection, and the methods here pass init, login, binding, verification-code,
 * payment, exit and Android lifecycle calls on to the login, pay, config and third-party managers,
 * or publish them as named EventBus events. Most user-facing calls first record an analytics event
 * through GASDKMnanger, tagged with a track id made of a one-letter prefix and a random UUID, and
 * hand the same id on in an extra map so later events of that flow can be joined. Shared state
 * lives in SDKWrapper: the current activity, uid, server and config values. init and
 * onActivityCreate fill it before login and pay read it, and the overloads without an Activity use
 * the activity recorded there.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.barton.log.ebarton.EventType;
import com.alritra.component.device.DeviceInfo;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKWrapper;
import com.alritra.gamesdk.adtrack.TYTracking;
import com.alritra.gamesdk.android.GetSnsInfoImp;
import com.alritra.gamesdk.config.ServerConfigManager;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.data.ServerFallbackManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.FcmUtil;
import com.alritra.gamesdk.login.GetLastLoginTypeService;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.UserRegisterManager;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.model.GameUserInfoParam;
import com.alritra.gamesdk.model.InitParam;
import com.alritra.gamesdk.model.RequestSmsVerifyCodeParam;
import com.alritra.gamesdk.model.ServerLangEnum;
import com.alritra.gamesdk.pay.LocalDeliverListener;
import com.alritra.gamesdk.pay.LocalDeliverManager;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.ActivityTaskStackUtil;
import com.alritra.gamesdk.util.AntiEmulatorUtil;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.DeviceInfoUtil;
import com.alritra.gamesdk.util.GAUtil;
import com.alritra.gamesdk.util.PermissionsHelper;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SystemFirstDns;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so getIns can only hand out a subclass. Methods here that throw
 * UnsupportedOperationException do nothing useful unless that subclass overrides them.
 */
public  abstract class SDKAPI implements ISDKAPI {

    /**
     * Global DoH switch shared by all threads. onApplicationCreate can only turn it on, from the
     * alritra_enable_doh config value; enableDoh can set either value. volatile makes a write from
     * one thread visible to readers on others.
     */
    public static volatile boolean mEnableDoh = false;

    // 类型定义
    private final String TYPE_TRACK_ID_TYPE                 = "P";
    /**
     * One-letter prefixes that begin every track id built in this class: login and bind flows use
     * TYPE_TRACK_ID_TYPE, identity steps such as verification codes and sns checks use "I", direct
     * charges "P", diamond consumption "C" and payNew/charge "N". Because each prefix is exactly
     * one character, prefix + uuid.substring(prefix.length()) keeps the standard 36-character UUID
     * length.
     */
    private final String IDENTITY_TRACK_ID_TYPE             = "I";
    private final String PAY_TRACK_ID_TYPE                  = "P";      //充值
    private final String CONSUME_TRACK_ID_TYPE              = "C";      //非充值
    private final String NEW_PAY_TRACK_ID_TYPE              = "N";      //新版充值

    /**
     * Singleton holder. It is volatile so the double-checked locking in getIns never publishes a
     * partly constructed instance to another thread.
     */
    private static volatile SDKAPI ins = null;

    /**
     * Records which concrete class createInstanceByReflection loaded: false for DomesticSDKAPI,
     * true for ForeignSDKAPI. It stays false until getIns has run.
     */
    private static boolean isOversea = false;

    /**
     * Double-checked lazy creation. The unsynchronized first check keeps later calls lock-free,
     * and the second check inside the lock stops two racing threads from each building an
     * instance. A missing implementation class surfaces here as a RuntimeException from the first
     * call.
     */
    public static SDKAPI getIns() {
        if (ins == null) {
            synchronized (SDKAPI.class) {
                if (ins == null) {
                    ins = createInstanceByReflection();
                }
            }
        }
        return ins;
    }

    /**
     * Looks up the implementation by name instead of referencing it, so a build can ship either
     * subclass alone. DomesticSDKAPI wins when both are present. isOversea is set only after
     * Class.forName succeeds for that class.
     */
    private static SDKAPI createInstanceByReflection() {
        Class cls = null;
        try {
            cls = Class.forName("com.alritra.gamesdk.api.DomesticSDKAPI");
            isOversea = false;
        } catch (ClassNotFoundException e) {
            Log.e("SDKLOG", "createInstanceByReflection fail, e:" + e.getMessage());
        }
        // The domestic class was not found, so the foreign class is tried next. If neither loads,
        // the RuntimeException below stops creation and getIns leaves ins null.
        if (cls == null) {
            try {
                cls = Class.forName("com.alritra.gamesdk.api.ForeignSDKAPI");
                isOversea = true;
            } catch (ClassNotFoundException e) {
                Log.e("SDKLOG", "createInstanceByReflection fail, e:" + e.getMessage());
            }
        }
        if (cls == null) {
            throw new RuntimeException("miss OverSeaAPI and DomesticAPI class");
        }
        // newInstance needs an accessible no-argument constructor. Any reflective failure,
        // including an exception thrown by that constructor, is rethrown wrapped in a
        // RuntimeException.
        try {
            return (SDKAPI) cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Deprecated
    public void init(Activity act) {
        // The start time is taken before the config lookups so that the sdk_c_init_end duration
        // reported by the private init covers this whole entry point.
        long start = System.currentTimeMillis();
        SDKLog.i("init");
        SDKWrapper.getInstance().setCurAct(act);
        String appId = SDKWrapper.getInstance().getStringData("alritra_appId");
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        SDKLog.i("init-appId : " + appId);
        SDKLog.i(clientId);

        // Missing config values end the call after only an error log: no exception, no callback,
        // and the SDK stays uninitialised. Integer.parseInt below also expects appId to be a
        // decimal number and throws NumberFormatException otherwise.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(clientId)){
            SDKLog.e("sdk init illegal");
            return;
        }
        // Server choice: the configured ty_server_url first, and if that is empty, the loginurl
        // from the cached config file. It may still be an empty string after both.
        String server = getStringServer();
        if (TextUtils.isEmpty(server)) {
            server = getCachedServer();
        }
        // sdk_interface_type names which public init entry point was used (init_params_1 to
        // init_params_4) in the sdk_c_init_end event. currentTime carries the start time so the
        // shared private init can report the full duration.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "init_params_1");
        extra.put("currentTime", String.valueOf(start));

        init(act, Integer.parseInt(appId), clientId, server, extra);

        SDKLog.i("init success");
    }

    /**
     * Derives the clientId from the configured one by putting appId into the hall segment. For
     * example, appId 7 turns "...0-hall6...." into "...0-hall7....". This expects alritra_clientId
     * to be configured, because replace is called on it directly.
     */
    @Deprecated
    public void init(Activity act, int appId) {
        long start = System.currentTimeMillis();
        SDKLog.i("init appId="+appId);
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        clientId = clientId.replace("0-hall6.", "0-hall"+appId + ".");
        SDKLog.e(clientId);
        String server = getStringServer();
        if (TextUtils.isEmpty(server)) {
            server = getCachedServer();
        }
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "init_params_2");
        extra.put("currentTime", String.valueOf(start));
        init(act, appId, clientId, server, extra);
        SDKLog.i("init appId="+ appId + " success");
    }

    @Override
    @Deprecated
    public void init(Activity act, int appId, String clientId, String server) {
        // Unlike the two config-based overloads, this one passes the given server through as-is,
        // with no fallback to ty_server_url or the cached file when it is empty.
        long start = System.currentTimeMillis();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "init_params_3");
        extra.put("currentTime", String.valueOf(start));
        init(act, appId, clientId, server, extra);
    }

    @Override
    public void init(InitParam params) throws Exception {
        // check() runs before any state is touched, so invalid params raise their exception with
        // nothing initialised.
        params.check();
        long start = System.currentTimeMillis();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "init_params_4");
        extra.put("currentTime", String.valueOf(start));
        // The full server list is pre-resolved only after init has returned, and the first-use
        // server is the one handed to SDKWrapper. A list given here does not change which server
        // init uses.
        init(params.getAct(), params.getAppId(), params.getClientId(), params.getFirstUseServer(), extra);
        //预解析多个URL的IP
        ServerFallbackManager.getInstance().preDnsHostNames(params.getServerList());
    }


    /**
     * Shared body of every public init. It fills DeviceInfo and DataManager from the application
     * context, runs the activity-create path, initialises SDKWrapper, analytics and tracking,
     * starts the device-id and UUID work that share one latch, requests a server config refresh,
     * then reports sdk_c_init_end with the measured duration. The order matters: onActivityCreate
     * records the current activity before SDKWrapper.init and the managers after it run.
     */
    private void init(Activity act, int appId, String clientId, String server, HashMap<String, String> extra){
        DeviceInfo.getInstance().init(act.getApplication());
        DataManager.getInstance().init(act.getApplicationContext());
        SDKLog.i("init appId=" + appId +
                " clientId=" + clientId +
                "server=" + server);
        // The start time comes from the caller's currentTime entry when present, else now. A
        // non-numeric value would throw NumberFormatException from Long.parseLong.
        long time = TextUtils.isEmpty(extra.get("currentTime")) ? System.currentTimeMillis() : Long.parseLong(extra.get("currentTime"));
        // One latch with count one is handed to both ThirdSDKManager.initDeviceUniqueId and the
        // UUID pre-fetch. Nothing in this method waits on it; it lets those two pieces of
        // device-id work coordinate with each other.
        CountDownLatch latch = new CountDownLatch(1);

        // If the activity was started with the ExitGame flag, this call ends the process, so none
        // of the initialisation below runs.
        onActivityCreate(act);

        SDKWrapper.getInstance().init(act, appId,
                clientId, server);
        GASDKMnanger.getInstance().init();

        TYTracking.getInstance().initAidAndNameSpace();
        ThirdSDKManager.getIns().initDeviceUniqueId(latch);
        ServerConfigManager.getInstance().updateConfigFromServer();
        preInitUuid(latch);

        DeviceInfoUtil.init();

        // Duration is now minus the entry point's start, sent as a string: a start of 1000 ms with
        // the track call at 1350 ms reports "350".
        GASDKMnanger.getGASDK().track("sdk_c_init_end", SDKParamsBuilder.newInstance()
                .append("sdk_init_duration_time", String.valueOf((System.currentTimeMillis() - time)))
                .append("sdk_interface_type", extra.get("sdk_interface_type")));
        SDKLog.i("init appId=" + appId +
                " clientId=" + clientId +
                "server=" + server + " success");
    }

    /**
     * Only when SDKWrapper enables GAID for the UUID does this run. The latch is given to
     * CMacAddr2 before the thread starts, so getUuid on the background thread always sees it. When
     * disabled, the latch is simply not passed to CMacAddr2.
     */
    private static void preInitUuid(final CountDownLatch countDownLatch) {
        if(SDKWrapper.getInstance().enableUseGAID4UUID()) {
            CMacAddr2.getins().setUuidCounterDown(countDownLatch);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CMacAddr2.getins().getUuid();
                }
            }).start();
        }
    }

    /**
     * An empty or null server only logs an error and leaves the current server, DNS state and
     * config untouched. Otherwise the server is switched first, so the DNS pre-resolution and the
     * config refresh that follow use the new address.
     */
    @Override
    public void updateServer(String server) {
        if (!TextUtils.isEmpty(server)) {
            SDKWrapper.getInstance().updateServer(server);
            ServerFallbackManager.getInstance().preDnsHostNames(null);
            ServerConfigManager.getInstance().updateConfigFromServer();
            SDKLog.i("update server : " + server);
        }else {
            SDKLog.e("empty server");
        }
    }

    /**
     * Only a non-null, non-empty list whose first entry is non-empty is applied; anything else is
     * ignored without a log. The first entry becomes the active server through
     * updateServer(String), which pre-resolves with null. The whole list is pre-resolved
     * afterwards, so the list call is the later of the two.
     */
    public void updateServer(List<String> servers) {
        if (servers != null && servers.size() > 0) {
            if(!TextUtils.isEmpty(servers.get(0))) {
                //默认设置第一个作为默认的loginurl
                updateServer(servers.get(0));
                //预解析多个URL的IP
                ServerFallbackManager.getInstance().preDnsHostNames(servers);
            }
        }
    }

    /**
     * 从配置中读取服务器地址
     * @return
     */
    private String getStringServer() {
        // Reads the configured server from the ty_server_url key and records a sdk_c_verify
        // analytics event tagged with this method's name.
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "getStringServer").append("sdk_code_line", String.valueOf(284)));
        return SDKWrapper.getInstance().getStringData("ty_server_url");
    }

    /**
     * Fallback server source: a JSON file named config.txt in a fixed subdirectory of the SDK
     * buffer directory, whose loginurl field is returned.
     */
    private String getCachedServer() {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "getCachedServer").append("sdk_code_line", String.valueOf(296)));
        String server = "";
        String buf = SDKBufDir.GetBufDir("tuyooddz");
        String buf2 = buf + File.separator + "tuyoodanjidoudizhu" + "_" + "123456";
        buf2 = buf2 + File.separator;
        String configPath = buf2 + "config.txt";
        File file = new File(configPath);
        // Each failure path returns the empty string instead of null: no file, an empty file, a
        // JSON parse error that is only printed, or a missing or empty loginurl.
        if (!file.exists()) {
            return server;
        }
        String str = SDKBufDir.readFile(configPath);
        if (TextUtils.isEmpty(str)) {
            return server;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (!TextUtils.isEmpty(jsonObject.optString("loginurl"))) {
                server = jsonObject.optString("loginurl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return server;
    }

    @Override
    public void lightModeEnable() {
        SDKLog.i("Enable Light Mode");
        SDKWrapper.getInstance().setLightMode(true);
    }

    /**
     * Starts a third-party login for the named channel. The listener is added to SDKCallBacks
     * before LoginManager.thirdLogin runs, so an asynchronous result can reach it. A false return
     * means the login could not be started, and the failure is reported at once through
     * loginFailed with code -1.
     */
    @Override
    public void loginByType(final String sdkName, SDKCallBack.Login listener) {

        HashMap<String, String> extra = new HashMap<>();
        // Example: a random UUID "3f2a1b4c-..." becomes "Pf2a1b4c-...". The first character is
        // replaced by the prefix, and the id is sent both in the tracked event and, through extra,
        // to LoginManager.
        String sdkLoginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        String methodName = "loginByType";

        extra.put("sdk_login_track_id", sdkLoginTrackId);
        extra.put("sdk_interface_type", methodName);

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_login_channel_type", sdkName)
                        .append("sdk_interface_type", methodName)
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        SDKLog.i("login begin" + sdkName);
        // Clearing the sns hook stops a hook left by an earlier getSnsInfo from catching this
        // login's result as if it were an sns-info request.
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SDKCallBacks.getIns().addLoginListener(listener);
        boolean isSuccess = LoginManager.getInstance().thirdLogin(SDKWrapper.getInstance().getContext(), sdkName, true, extra);
        // The failure data carries the same listener, context and extra, including the track id,
        // that were given to thirdLogin, so the failure is reported against this flow.
        if (!isSuccess) {
            LoginEventData.Login loginData = new LoginEventData.Login();
            loginData.login = listener;
            loginData.sdkName = sdkName;
            loginData.context = SDKWrapper.getInstance().getContext();
            loginData.extras = extra;
            LoginManager.getInstance().loginFailed(-1, ThirdSDKManager.getString("ty_sdk_login_fail_type_error"), loginData);
        }
        SDKLog.i("login end");

    }

    /**
     * Same flow as loginByType, except that caller extras are merged into the map sent to
     * LoginManager. A null extras map is allowed.
     */
    public void loginByTypeWithExtra(final String sdkName, SDKCallBack.Login listener, HashMap<String, String> extras){
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        String methodName = "loginByTypeWithExtra";
        extra.put("sdk_login_track_id", sdkLoginTrackId);
        extra.put("sdk_interface_type", methodName);
        // putAll runs after the method's own keys, so a caller map holding sdk_login_track_id or
        // sdk_interface_type overrides them in what LoginManager receives, while the start event
        // below still uses the locally generated values.
        if(extras != null){
            extra.putAll(extras);
        }

        // The builder is first filled by GAUtil.appendLoginUserNameType from the merged map, then
        // the standard login-start fields are appended.
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_start",
                GAUtil.appendLoginUserNameType(SDKParamsBuilder.newInstance(), extra)

                        .append("sdk_login_channel_type", sdkName)
                        .append("sdk_interface_type", methodName)
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        SDKLog.i("login begin" + sdkName);
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SDKCallBacks.getIns().addLoginListener(listener);
        boolean isSuccess = LoginManager.getInstance().thirdLogin(SDKWrapper.getInstance().getContext(), sdkName, true, extra);
        if (!isSuccess) {
            LoginEventData.Login loginData = new LoginEventData.Login();
            loginData.login = listener;
            loginData.sdkName = sdkName;
            loginData.context = SDKWrapper.getInstance().getContext();
            loginData.extras = extra;
            LoginManager.getInstance().loginFailed(-1, ThirdSDKManager.getString("ty_sdk_login_fail_type_error"), loginData);
        }
        SDKLog.i("login end");
    }

    /**
     * 获取注册登录类型
     */
    @Override
    public List<String> getRegistLoginTypes() {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "getRegistLoginTypes").append("sdk_code_line", String.valueOf(414)));
        SDKLog.i("get Regist Login Types:");
        return ThirdSDKManager.getIns().getAllLoginTypes();
    }

    /**
     * These account entry points have no body in this class and throw
     * UnsupportedOperationException for callers unless the subclass overrides them.
     */
    @Override
    public void showLocalAccount(SDKCallBack.Login listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void login(SDKCallBack.Login listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void login(boolean singleEnable, SDKCallBack.Login loginListener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Variant that takes the caller's context and registers no login listener. On a start failure,
     * loginFailed gets null for the listener, so any result can reach only listeners registered
     * earlier.
     */
    @Override
    public void thirdLogin(Context act, String sdkName) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        String methodName = "thirdLogin";
        extra.put("sdk_login_track_id", sdkLoginTrackId);
        extra.put("sdk_interface_type", methodName);

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_login_channel_type", sdkName)
                        .append("sdk_interface_type", methodName)
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        SDKLog.i("login begin" + sdkName);
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        boolean isSuccess = LoginManager.getInstance().thirdLogin(act, sdkName, true, extra);
        if (!isSuccess) {
            LoginEventData.Login loginData = new LoginEventData.Login();
            loginData.login = null;
            loginData.sdkName = sdkName;
            loginData.context = act;
            loginData.extras = extra;
            LoginManager.getInstance().loginFailed(-1, ThirdSDKManager.getString("ty_sdk_login_fail_type_error"), loginData);
        }
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "thirdLogin").append("sdk_code_line", String.valueOf(478)));
    }

    @Override
    public void switchAccount(SDKCallBack.Login loginListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void switchAccount(String sdkName, SDKCallBack.Login loginListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindAccountByMobile(SDKCallBack.Login loginListener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Same as logout(true).
     */
    @Override
    public void logout() {
        SDKLog.i("logout");
        LoginManager.getInstance().logout(true);
    }


    @Override
    public void logout(boolean cleanSdk){
        SDKLog.i("logout");
        LoginManager.getInstance().logout(cleanSdk);
    }
    /**
     * Logs out only the given login type, by name, through LoginManager.
     */
    public void logout(String typeName){
        SDKLog.i("logout typeName:" + typeName);
        LoginManager.getInstance().logout(typeName);
    }

    public void setGameUserInfo(GameUserInfoParam params) {
        SDKWrapper.getInstance().setGameUserInfo(params);
    }

    /**
     * Every pay overload in this group throws UnsupportedOperationException in this class. The
     * working payment paths here are consumeDiamond, charge and payNew.
     */
    @Override
    public void pay(String productId, String productName, String prodCount, final SDKCallBack.Pay pay, String extraParam) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pay(String productId, String productName, String prodCount, int gameId, SDKCallBack.Pay pay, String extraParam) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pay(String productId, String productName, String prodCount, int gameId, SDKCallBack.Pay pay, String extraParam, HashMap<String, String> map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pay(String productId, String productName, String prodCount, String tyUid, String extraParam, SDKCallBack.Pay pay) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pay(String productId, String productName, String prodCount, String tyUid, int gameId, String extraParam, SDKCallBack.Pay pay) {
        throw new UnsupportedOperationException();
    }

    /**
     * 校验用户的钻石消耗
     */
    @Override
    public void consumeDiamond(String productId, String prodName, String prodCount, String userId, String gameRoundId, SDKCallBack.Pay pay) {
        // User-checked consumption: userId is passed on, so the protected pay refuses unless it
        // equals the uid currently logged in. A gameId of -1 becomes an empty game id.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "consume_check_user_1");
        pay(productId, prodName, prodCount, PayEventData.ProductType.CONSUME_DIAMOND, userId, -1, gameRoundId, pay, extra);
    }

    /**
     * Here extraParam goes into the gameRoundId position, so it is what the request carries as
     * appInfo and what the events track as sdk_game_order_id.
     */
    @Override
    public void consumeDiamond(String productId, String productName, String productCount, String userId, int gameId, String extraParam, SDKCallBack.Pay pay) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "consume_check_user_2");
        pay(productId, productName, productCount, PayEventData.ProductType.CONSUME_DIAMOND, userId, gameId, extraParam, pay, extra);
    }


    /**
     * 不校验用户的钻石消耗
     *
     * @param productId
     * @param prodName
     * @param prodCount
     * @param pay
     * @param gameRoundId
     */
    @Override
    public void consumeDiamond(String productId, String prodName, String prodCount, SDKCallBack.Pay pay, String gameRoundId) {
        // Unchecked consumption goes through the overload without a userId, so no uid comparison
        // is made before PAY_BEGIN is published.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "consume_no_check_user_1");
        pay(productId, prodName, prodCount, PayEventData.ProductType.CONSUME_DIAMOND, gameRoundId, -1, pay, extra);
    }

    @Override
    public void consumeDiamond(String productId, String prodName, String prodCount, int gameId, SDKCallBack.Pay pay, String gameRoundId) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sdk_interface_type", "consume_no_check_user_2");
        pay(productId, prodName, prodCount, PayEventData.ProductType.CONSUME_DIAMOND, gameRoundId, gameId, pay, extra);
    }

    /**
     * When the caller passes a map, that same map is changed: sdk_interface_type is set here, and
     * the pay method below also adds sdk_order_track_id to it.
     */
    @Override
    public void consumeDiamond(String productId, String prodName, String prodCount, int gameId, SDKCallBack.Pay pay, String gameRoundId, HashMap<String, String> extra) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("sdk_interface_type", "consume_no_check_user_3");
        pay(productId, prodName, prodCount, PayEventData.ProductType.CONSUME_DIAMOND, gameRoundId, gameId, pay, extra);
    }

    /**
     * Shared body of the user-checked purchase paths. It tags the flow with a new order track id,
     * tracks the start, then publishes PAY_BEGIN only when the network is up and userId equals the
     * logged-in uid. Each refusal is tracked as a failure and reported through pay.callback at
     * once, as code 3 for a uid mismatch and -2 for no network.
     */
    protected void pay(String productId, String prodName, String prodCount, PayEventData.ProductType productType, String userId, int gameId, String gameRoundId, SDKCallBack.Pay pay, HashMap<String, String> extra) {
        SDKLog.i("pay");
        if (extra == null) {
            extra = new HashMap<>();
        }

        // Missing or null interface type becomes "" so the tracked field is never null.
        String interfaceType = (!extra.containsKey("sdk_interface_type") || extra.get("sdk_interface_type") == null) ? ""
                : extra.get("sdk_interface_type");

        // Only CHARGE_DIRECT counts as a charge. Every other product type, such as
        // CONSUME_DIAMOND, gets the "C" track-id prefix and the diamond-consume event names.
        boolean isCharge = productType.equals(PayEventData.ProductType.CHARGE_DIRECT);

        String sdkOrderTrackId = isCharge ? PAY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(PAY_TRACK_ID_TYPE.length())
                 : CONSUME_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(CONSUME_TRACK_ID_TYPE.length());

        // The order track id is stored through SDKParamsBuilder.setOrderTrackId before the start
        // event and also put into extra, so the pay handler receiving PAY_BEGIN gets it too.
        SDKParamsBuilder.setOrderTrackId(sdkOrderTrackId);
        extra.put("sdk_order_track_id", sdkOrderTrackId);

        GASDKMnanger.getGASDK().track(EventType.PAY, isCharge ? "sdk_c_pay_start" : "sdk_c_diamond_consume_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_product_id", productId)
                        .append("sdk_product_count", prodCount)
                        .append("sdk_game_order_id", gameRoundId)
                        .append("sdk_interface_type", interfaceType)
                        .append("sdk_order_track_id", sdkOrderTrackId)
                        .append("sdk_event_type", "normal")
        );

        if (SDKWrapper.getInstance().isNetAvailable()) {
            // Both rules must hold: a non-empty userId and an exact match with SDKWrapper's
            // current uid. An empty userId is refused even when nobody is logged in.
            if (!TextUtils.isEmpty(userId) && TextUtils.equals(userId, SDKWrapper.getInstance().getUid())) {
                PayEventData.PayReq reqData = new PayEventData.PayReq();
                reqData.prodId = productId;
                reqData.prodName = prodName;
                reqData.pay = pay;
                reqData.productType = productType;
                reqData.appInfo = gameRoundId;
                // -1 is the "no game id" value sent by the overloads without one; it becomes an
                // empty string rather than "-1".
                reqData.gameId = gameId == -1 ? "" : String.valueOf(gameId);
                reqData.prodCount = prodCount;
                reqData.extra = extra;
                // The request is handed off asynchronously through the event bus. Its outcome
                // reaches the caller through reqData.pay, not through a return value.
                EventBus.publish("PAY_BEGIN", reqData);
            } else {

                GASDKMnanger.getGASDK().track(EventType.PAY, isCharge ? "sdk_c_pay_fail" : "sdk_c_diamond_consume_fail",
                        SDKParamsBuilder.newInstance()
                                .append("sdk_product_id", productId)
                                .append("sdk_product_count", prodCount)
                                .append("sdk_game_order_id", gameRoundId)
                                .append("sdk_interface_type", interfaceType)
                                .append("sdk_order_track_id", sdkOrderTrackId)
                                .append("sdk_event_type", "abnormal")
                                .append("sdk_error_msg","tyUid dose not match! need relogin!")
                                .append("sdk_error_code","3")
                );

                // A uid mismatch is reported with code 3 and a JSON body whose result.code is 1,
                // not through the bus.
                pay.callback(3, "{\"result\":{\"code\": 1,\"info\":\"tyUid dose not match! need relogin!\"}}");
            }
        } else {

            SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_net_error_0"));
            GASDKMnanger.getGASDK().track(EventType.PAY, isCharge ? "sdk_c_pay_fail" : "sdk_c_diamond_consume_fail",
                    SDKParamsBuilder.newInstance()
                            .append("sdk_product_id", productId)
                            .append("sdk_product_count", prodCount)
                            .append("sdk_game_order_id", gameRoundId)
                            .append("sdk_interface_type", interfaceType)
                            .append("sdk_order_track_id", sdkOrderTrackId)
                            .append("sdk_error_msg","网络异常!")
                            .append("sdk_error_code",String.valueOf(-2))
                            .append("sdk_event_type", "abnormal")
            );
            // With no network the caller sees a toast and gets code -2 with a null data string.
            pay.callback(-2, null);
        }

    }

    /**
     * Same flow as the checked pay above, but with no uid comparison: with the network up it
     * always publishes PAY_BEGIN. extra is a raw HashMap, so the interface type is read with a
     * cast to String.
     */
    protected void pay(String productId, String prodName, String prodCount, PayEventData.ProductType productType, String gameRoundId, int gameId, SDKCallBack.Pay pay, HashMap extra) {
        SDKLog.i("pay");

        if (extra == null) {
            extra = new HashMap<>();
        }

        String interfaceType = (!extra.containsKey("sdk_interface_type") || extra.get("sdk_interface_type") == null) ? ""
                : (String) extra.get("sdk_interface_type");

        boolean isCharge = productType.equals(PayEventData.ProductType.CHARGE_DIRECT);

        String sdkOrderTrackId = isCharge ? PAY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(PAY_TRACK_ID_TYPE.length())
                : CONSUME_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(CONSUME_TRACK_ID_TYPE.length());
        SDKParamsBuilder.setOrderTrackId(sdkOrderTrackId);
        extra.put("sdk_order_track_id", sdkOrderTrackId);
        GASDKMnanger.getGASDK().track(EventType.PAY, isCharge ? "sdk_c_pay_start" : "sdk_c_diamond_consume_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_product_id", productId)
                        .append("sdk_product_count", prodCount)
                        .append("sdk_game_order_id", gameRoundId)
                        .append("sdk_interface_type", interfaceType)
                        .append("sdk_order_track_id", sdkOrderTrackId)
                        .append("sdk_event_type", "normal")
        );

        // The only gate here is network availability; any logged-in state is accepted.
        if (SDKWrapper.getInstance().isNetAvailable()) {

            PayEventData.PayReq reqData = new PayEventData.PayReq();
            reqData.prodId = productId;
            reqData.prodName = prodName;
            reqData.pay = pay;
            reqData.productType = productType;
            reqData.appInfo = gameRoundId;
            reqData.gameId = gameId == -1 ? "" : String.valueOf(gameId);
            reqData.prodCount = prodCount;
            reqData.extra = extra;

            EventBus.publish("PAY_BEGIN", reqData);
        } else {
            SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_net_error_0"));
            GASDKMnanger.getGASDK().track(EventType.PAY, isCharge ? "sdk_c_pay_fail" : "sdk_c_diamond_consume_fail",
                    SDKParamsBuilder.newInstance()
                            .append("sdk_product_id", productId)
                            .append("sdk_product_count", prodCount)
                            .append("sdk_game_order_id", gameRoundId)
                            .append("sdk_interface_type", interfaceType)
                            .append("sdk_order_track_id", sdkOrderTrackId)
                            .append("sdk_event_type", "abnormal")
                            .append("sdk_error_msg","网络异常!")
                            .append("sdk_error_code",String.valueOf(-2))

            );
            pay.callback(-2, null);
        }

    }

    /**
     * 充值
     *
     * @param payReq
     * @param pay
     */
    @Override
    public void charge(PayEventData.PayReq payReq, SDKCallBack.Base1 pay) {
        SDKLog.i("charge begin");
        if (payReq.extra == null) {
            payReq.extra = new HashMap<>();
        }
        // Defaults before charging: an empty gameId becomes "" and an empty prodCount becomes "1",
        // so PayManager never sees null for either.
        if (TextUtils.isEmpty(payReq.gameId)) {
            payReq.gameId = "";
        }

        if (TextUtils.isEmpty(payReq.prodCount)) {
            payReq.prodCount = "1";
        }
        // An "N" track id is always generated and overwrites any sdk_order_track_id already in
        // payReq.extra, unlike payNew, which keeps an existing one.
        String sdkOrderTrackId = NEW_PAY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(NEW_PAY_TRACK_ID_TYPE.length());
        payReq.extra.put("sdk_order_track_id", sdkOrderTrackId);
        payReq.extra.put("sdk_interface_type", "new_pay");
        PayManager.getIns().charge(payReq, pay);
    }

    /**
     * Starts a payment with an already chosen pay type. It fills missing request parts with
     * defaults, resolves the order track id and callback, then goes to PayManager.thirdSDKPay only
     * when a uid is present and payType has a non-empty paytype. The other two cases report a
     * failure to payReq.pay: code 3 for no uid, code 1 for no pay type.
     */
    @Override
    public void payNew(PayEventData.PayData payData, PayType payType, SDKCallBack.Pay pay) {
        SDKLog.i("payNew begin");
        if (payData.payReq.extra == null) {
            payData.payReq.extra = new HashMap<>();
        }
        if (payData.payReq.productType == null) {
            payData.payReq.productType = PayEventData.ProductType.CHARGE_DIRECT;
        }
        String sdkOrderTrackId = "";
        // An existing non-empty sdk_order_track_id is reused, for example one set earlier by
        // charge, so all events of one order share an id; otherwise a new "N" id is made.
        if (payData.payReq.extra.containsKey("sdk_order_track_id") && !TextUtils.isEmpty(payData.payReq.extra.get("sdk_order_track_id"))) {
            sdkOrderTrackId = payData.payReq.extra.get("sdk_order_track_id");
        } else {
            sdkOrderTrackId = NEW_PAY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(NEW_PAY_TRACK_ID_TYPE.length());
        }

        // ProductInfo is rebuilt from payReq when it is missing or has no prodId. userId and
        // clientId always come from SDKWrapper, not from the caller.
        if (payData.productInfo == null || TextUtils.isEmpty(payData.productInfo.prodId)) {
            payData.productInfo = new ProductInfo();
            payData.productInfo.prodId = payData.payReq.prodId;
            payData.productInfo.userId = SDKWrapper.getInstance().getUid();
            payData.productInfo.prodName = payData.payReq.prodName;
            if (!TextUtils.isEmpty(payData.payReq.prodCount)) {
                // prodCount must be a decimal string here; "3" gives 3 and an empty value gives 1,
                // but non-numeric text throws NumberFormatException.
                payData.productInfo.prodCount = Integer.parseInt(payData.payReq.prodCount);
            } else {
                payData.productInfo.prodCount = 1;
            }
            payData.productInfo.prodPrice = payData.payReq.prodPrice;
            payData.productInfo.clientId = SDKWrapper.getInstance().getClientId();
        }

        // A callback already on payReq takes priority over the argument; the argument is used only
        // when payReq.pay is null.
        if (payData.payReq.pay == null) {
            payData.payReq.pay = pay;
        }
        payData.payType = payType;
        // The chosen callback is also registered globally in SDKCallBacks, replacing any callback
        // registered there before.
        SDKCallBacks.getIns().setPayCallback(payData.payReq.pay);
        payData.payReq.extra.put("sdk_order_track_id", sdkOrderTrackId);
        payData.payReq.extra.put("sdk_interface_type", "new_pay");

        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_pay_type", payType != null ? payType.paytype : "")
                        .append("sdk_product_id", payData.payReq.prodId)
                        .append("sdk_product_count", payData.payReq.prodCount)
                        .append("sdk_game_order_id", payData.payReq.appInfo)
                        .append("sdk_interface_type", "new_pay")
                        .append("sdk_order_track_id", sdkOrderTrackId)
                        .append("sdk_event_type", "normal")
        );

        // A missing uid stops the payment before PayManager is called. Unlike pay(), the code 3
        // message here is plain text, not JSON, and a null callback simply receives nothing.
        if (TextUtils.isEmpty(SDKWrapper.getInstance().getUid())) {
            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_fail",
                    SDKParamsBuilder.newInstance()
                            .append("sdk_pay_type", payType != null ? payType.paytype : "")
                            .append("sdk_product_id", payData.payReq.prodId)
                            .append("sdk_product_count", payData.payReq.prodCount)
                            .append("sdk_game_order_id", payData.payReq.appInfo)
                            .append("sdk_interface_type", "new_pay")
                            .append("sdk_order_track_id", sdkOrderTrackId)
                            .append("sdk_event_type", "abnormal")
                            .append("sdk_error_msg","tyUid dose not match! need relogin!")
                            .append("sdk_error_code",String.valueOf(3))

            );
            if (payData.payReq.pay != null) {
                payData.payReq.pay.callback(3, "tyUid dose not match! need relogin!");
            }
            return;
        }
        // A null payType or one whose paytype is empty is refused with code 1; the "payType is
        // empty!" message covers both cases.
        if (payType != null && !TextUtils.isEmpty(payType.paytype)) {
            PayManager.getIns().thirdSDKPay(payData, payType);
        } else {
            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_fail",
                    SDKParamsBuilder.newInstance()
                            .append("sdk_pay_type", payType != null ? payType.paytype : "")
                            .append("sdk_product_id", payData.payReq.prodId)
                            .append("sdk_product_count", payData.payReq.prodCount)
                            .append("sdk_game_order_id", payData.payReq.appInfo)
                            .append("sdk_interface_type", "new_pay")
                            .append("sdk_order_track_id", sdkOrderTrackId)
                            .append("sdk_event_type", "abnormal")
                            .append("sdk_error_msg","payType is empty!")
                            .append("sdk_error_code",String.valueOf(1))
            );
            if (payData.payReq.pay != null) {
                payData.payReq.pay.callback(1, "payType is empty!");
            }
        }
    }

    /**
     * 设置本地发货监听器
     * @param listener
     */
    public void setLocalDeliverListener(LocalDeliverListener listener) {
        LocalDeliverManager.getIns().setLocalDeliverListener(listener);
    }

    /**
     * Passes a free-form string, usually JSON as reportEvent builds it, to whoever listens for
     * THIRD_EXTEND_INTERFACE, with ext as the reply callback.
     */
    @Override
    public void thirdExtend(String param, SDKCallBack.Extend ext) {
        SDKLog.i("third extend : " + param);
        LoginEventData.Login loginData = new LoginEventData.Login();
        loginData.thirdExtendInfo = param;
        loginData.extend = ext;
        EventBus.publish("THIRD_EXTEND_INTERFACE", loginData);
    }

    @Override
    public void exit(String name, SDKCallBack.Exit exit) {
        SDKLog.w("exit : " + name);
        LoginEventData.Login loginData = new LoginEventData.Login();
        // An exit SDK recorded inside SDKWrapper takes priority over the name the game passes; the
        // argument is used only when none is recorded.
        String exitType = SDKWrapper.getInstance().getExitSDK();
        //优先使用SDK内部记载的退出SDK
        name = TextUtils.isEmpty(exitType) ? name : exitType;
        loginData.exit = exit;
        loginData.sdkName = name;
        EventBus.publish("THIRD_SDK_EXIT", loginData);
    }

    @Override
    public void exit(SDKCallBack.Exit exitCallBack) {
        SDKLog.w("AlriTra exit without name");
        // Without a name, the subscribers of THIRD_SDK_EXIT receive the recorded exit SDK, or the
        // configured alritra_third_exit value as the comment below describes.
        LoginEventData.Login loginData = new LoginEventData.Login();
        loginData.exit = exitCallBack;
        String exitType = SDKWrapper.getInstance().getExitSDK();
        // Without a recorded exit SDK, the configured alritra_third_exit value is used. It may be
        // empty.
        if (TextUtils.isEmpty(exitType)) {
            exitType = SDKWrapper.getInstance().getStringData("alritra_third_exit");
        }
        loginData.sdkName = exitType;
        EventBus.publish("THIRD_SDK_EXIT", loginData);
    }

    /**
     * Publishes THIRD_SDK_EXIT_FINALLY with an empty login data object, then records a
     * sdk_c_verify event.
     */
    @Override
    public void finalExit(String name) {
        SDKLog.i("finalExit");
        LoginEventData.Login loginData = new LoginEventData.Login();
        EventBus.publish("THIRD_SDK_EXIT_FINALLY", loginData);
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "finalExit").append("sdk_code_line", String.valueOf(952)));
    }

    /**
     * The float window is shown or hidden by a subscriber to these events. Both publish a null
     * payload and record a sdk_c_verify event first.
     */
    public void showFloatWin() {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "showFloatWin").append("sdk_code_line", String.valueOf(962)));
        EventBus.publish("VIEW_FLOAT_WIN_SHOW", null);
    }

    public void hideFloatWin() {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "hideFloatWin").append("sdk_code_line", String.valueOf(973)));
        EventBus.publish("VIEW_FLOAT_WIN_HIDE", null);
    }

    @Override
    public ServerLangEnum getCurrentServerLanguage() {
        return SDKWrapper.getInstance().getCurrentServerLanguage();
    }

    /**
     * 设置服务器语言类型
     *
     * @param language 语言类型
     */
    @Override
    public void setServerLanguage(ServerLangEnum language) {
        SDKWrapper.getInstance().setServerLanguage(language);
    }

    /**
     * 以下都是action回调
     */
    @Override
    public void onApplicationCreate(Application application) {
        SDKLog.i("onApplicationCreate");
        // APPLICATION_CREATE goes out before the crash handler, ThirdSDKManager and the activity
        // stack tracker are set up, so its subscribers run before those exist.
        EventBus.publish("APPLICATION_CREATE", application);
        CrashHandler.get().init();
        ThirdSDKManager.getIns().init(application);
        ActivityTaskStackUtil.init(application);
        // The DoH flag is only ever raised here, never cleared, and only when the config value is
        // exactly "true", compared case-sensitively.
        if (SDKWrapper.getInstance().getStringData("alritra_enable_doh").equals("true")) {
            mEnableDoh = true;
        }
        SDKLog.i("onApplicationCreate success");
    }

    /**
     * Returns ThirdSDKManager's own answer to onPluginCreate, after recording a sdk_c_verify
     * event.
     */
    @Override
    public boolean onPluginCreate(Application application) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "onPluginCreate").append("sdk_code_line", String.valueOf(1010)));
        SDKLog.i("onPluginCreate");
        return ThirdSDKManager.getIns().onPluginCreate(application);
    }

    @Override
    public void onAttachBaseContext(Context base, Application application) {
        ThirdSDKManager.getIns().onAttachBaseContext(base, application);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        SDKLog.i("onConfigurationChanged");
        ThirdSDKManager.getIns().onConfigurationChanged(config);
    }


    /**
     * Handles the game activity's creation. If the launch intent carries ExitGame=true, the SDK
     * reports the user action with code 0, finishes the activity and ends the process, so nothing
     * after that block runs. Otherwise it publishes ACTIVITY_CREATE, initialises AntiEmulatorUtil,
     * records the activity as current in SDKWrapper and initialises ThirdSDKWrapper.
     */
    @Override
    public void onActivityCreate(Activity act) {
        SDKLog.i("onActivityCreate");
        //带ExitGame标记时结束游戏进程
        if (act.getIntent().getBooleanExtra("ExitGame", false)) {
            SDKLog.i("exitGame", "handle GameActivity with ExitGame");
            // The user-action callback is the game's last chance to react, because the process is
            // killed right after it returns. It is skipped when no callback is registered.
            if (null != SDKCallBacks.getIns().getUserAction()) {
                SDKCallBacks.getIns().getUserAction().callback(0);
            }
            act.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }
        // ACTIVITY_CREATE is published before setCurAct, so subscribers see the activity before
        // SDKWrapper records it as the current one.
        EventBus.publish("ACTIVITY_CREATE", act);
        SDKLog.i("onActivityCreate----->AntiEmulatorUtil.getInstance().init");
        AntiEmulatorUtil.getInstance().init(act);
        SDKLog.i("onActivityCreate----->SDKWrapper.getInstance().setCurAct");
        SDKWrapper.getInstance().setCurAct(act);

        SDKLog.i("onActivityCreate----->ThirdSDKWrapper.get().init");
        ThirdSDKWrapper.get().init();
        SDKLog.i("onActivityCreate success");
    }

    @Override
    public void onLauncherActivityCreate(Activity activity) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "onLauncherActivityCreate").append("sdk_code_line", String.valueOf(1062)));
        Log.w("xoxo", "onLauncherActivityCreate");
        EventBus.publish("LAUNCHER_ACTIVITY_CREATE", activity);
    }

    /**
     * Relaunches the activity class whose name SDKWrapper recorded as top, with the stored bundle
     * as extras, from the activity SDKWrapper holds as current. Nothing happens when no top
     * activity name is recorded.
     */
    private void recoverState(Activity act) {
        if (!TextUtils.isEmpty(SDKWrapper.getInstance().getTopAct())) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(act.getPackageName(), SDKWrapper.getInstance().getTopAct()));
            Bundle bd = SDKWrapper.getInstance().getTopData();
            intent.putExtras(bd);
            SDKWrapper.getInstance().getAct().startActivity(intent);
        }
    }

    @Override
    public void onBackPressed(Activity act) {
        SDKLog.i("onBackPressed");
        EventBus.publish("ACTIVITY_BACK_PRESSED", act);
    }

    /**
     * ACTIVITY_DESTROY is published first, so subscribers run while DataManager, LocalDataManager
     * and ThirdSDKManager still hold their state; those three are released only afterwards.
     */
    @Override
    public void onActivityDestroy(Activity act) {
        SDKLog.i("onActivityDestroy");
        EventBus.publish("ACTIVITY_DESTROY", act);
        DataManager.getInstance().release();
        LocalDataManager.getIns().release();
        ThirdSDKManager.getIns().onDestory();
    }

    @Override
    public void onActivityStop(Activity act) {
        SDKLog.i("onActivityStop");
        EventBus.publish("ACTIVITY_STOP", act);
    }

    @Override
    public void onActivityPause(Activity act) {
        SDKLog.i("onActivityPause");
        EventBus.publish("ACTIVITY_PAUSE", act);

    }

    /**
     * After publishing ACTIVITY_RESTART, the recorded top activity is relaunched through
     * recoverState.
     */
    @Override
    public void onActivityRestart(Activity act) {
        SDKLog.i("onActivityRestart");
        EventBus.publish("ACTIVITY_RESTART", act);
        recoverState(act);
    }

    @Override
    public void onActivityStart(Activity act) {
        SDKLog.i("onActivityStart");
        EventBus.publish("ACTIVITY_START", act);
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKLog.i("onNewIntent");
        EventBus.publish("ACTIVITY_NEW_INTENT", intent);
    }

    @Override
    public void onLauncherNewIntent(Intent intent) {
        SDKLog.i("onLauncherNewIntent");
        EventBus.publish("LAUNCHER_ACTIVITY_NEW_INTENT", intent);
    }

    @Override
    public void onLauncherResume(Activity act) {
        SDKLog.i("onLauncherResume");
        EventBus.publish("LAUNCHER_RESUME", act);
    }

    /**
     * Besides the broadcast, PayManager and AlriTraUtil get a direct resume call, in that order,
     * after the event's subscribers have run.
     */
    @Override
    public void onActivityResume(Activity act) {
        SDKLog.i("onActivityResume");
        EventBus.publish("ACTIVITY_RESUME", act);
        PayManager.getIns().onResume(act);
        AlriTraUtil.onResume();
    }

    /**
     * The three result values are bundled into one GameEventData.ActivityResult, because the bus
     * carries a single payload object.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLog.i("onActivityResult");
        GameEventData.ActivityResult activityResult = new GameEventData.ActivityResult(requestCode, resultCode, data);
        EventBus.publish("ACTIVITY_RESULT", activityResult);
    }

    /**
     * The permission results are wrapped the same way and published under the name
     * PERMISSIONS_PAUSE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKLog.i("onRequestPermissionsResult");
        GameEventData.ActivityPermissonResult activityResult = new GameEventData.ActivityPermissonResult(requestCode, permissions, grantResults);
        EventBus.publish("PERMISSIONS_PAUSE", activityResult);
    }


    /**
     * The save and restore bundles are passed as-is to subscribers, which may read from or write
     * into them.
     */
    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        EventBus.publish("ACTIVITY_SAVEINSTANCE", outState);
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle outState) {
        EventBus.publish("ACTIVITY_RESTOREINSTANCE", outState);
    }

    /**
     * Sends a verification-code request under an "I" track id. The tracked purpose is whatever
     * ThirdSDKManager.getSMSCodeType maps the type string to.
     */
    @Override
    public void getV6VerfyCode(String mobile, String type, SDKCallBack.Base1 callback) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(type))
                        .append("sdk_interface_type", "getV6VerfyCode")
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );

        LoginManager.getInstance().getV6VerfyCode(mobile, type, callback, extra);

    }

    /**
     * Delegates first and records the sdk_c_verify event after the call has been issued.
     */
    public void exchangeMobile(String mobile, String vcode, String password, String userId, String extra, SDKCallBack.Base1 callback) {
        LoginManager.getInstance().exchangeMobile(mobile, vcode, password, userId, extra, callback);
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "exchangeMobile").append("sdk_code_line", String.valueOf(1193)));
    }

    /**
     * Runs the third-party authorisation only to fetch the account's sns info for binding, not to
     * log in. A GetSnsInfoImp hook is installed in SDKCallBacks to receive the result, the extra
     * map is marked with sdk_login_for_bind=true, and thirdLogin's boolean argument is false,
     * where the login paths pass true.
     */
    @Override
    public void getSnsInfo(final String snsType, final SDKCallBack<SnsInfo> listener) {
        SDKLog.i("login begin" + snsType);

        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);
        extra.put("sdk_login_for_bind", "true");

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_get_channel_info_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_login_channel_type", snsType)
                        .append("sdk_interface_type", "getSnsInfo")
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );

        // The hook has to be in place before thirdLogin starts, so that a result arriving from
        // that call is routed to the listener through the hook.
        SDKCallBacks.getIns().setSnsCallbackHook(new GetSnsInfoImp(snsType, listener));
        boolean isSuccess = LoginManager.getInstance().thirdLogin(SDKWrapper.getInstance().getContext(), snsType, false, extra);
        if (!isSuccess) {
            SnsInfo info = new SnsInfo();
            info.extras = new Bundle();
            info.extras.putString("sdk_login_track_id", sdkLoginTrackId);
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_get_channel_info_fail",
                    SDKParamsBuilder.newInstance()
                            .append("sdk_login_channel_type", snsType)
                            .append("sdk_error_msg", "拉起三方授权失败，登录方式不合法")
                            .append("sdk_error_code", String.valueOf(1))
                            .append("sdk_interface_type", "getSnsInfo")
                            .append("sdk_login_track_id", sdkLoginTrackId)
                            .append("sdk_event_type", "abnormal")
            );
            // When the channel cannot be started, the listener is called at once with code 1 and
            // an SnsInfo whose extras bundle carries only the track id, so the failure can still
            // be joined to this flow.
            listener.call(1, info, ThirdSDKManager.getString("ty_sdk_login_fail_type_error"));
        }
        SDKLog.i("login end");

    }

    /**
     * Keeps the track id already stored in info.ids, for example from an earlier getSnsInfo, so
     * the login is joined to that flow. A null info, null ids or missing id gives a new "I" id. A
     * null info still reaches LoginManager and is tracked with an empty channel type.
     */
    @Override
    public void loginBySnsInfo(final SnsInfo info, SDKCallBack.Login listener) {
        String sdkLoginTrackId = (!(info == null || info.ids == null) &&
                !TextUtils.isEmpty(info.ids.get("sdk_login_track_id"))) ? info.ids.get("sdk_login_track_id")
                : IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_login_channel_type", info != null ? info.type : "")
                        .append("sdk_interface_type", "loginBySnsInfo")
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        SDKCallBacks.getIns().addLoginListener(listener);
        LoginManager.getInstance().loginBySnsInfo(info, listener);
    }

    /**
     * Same track-id reuse as loginBySnsInfo; the event uses the sns type as sdk_check_type before
     * LoginManager checks the info.
     */
    @Override
    public void checkSnsInfo(final SnsInfo info, final SDKCallBack.Base1 pcb) {
        String sdkLoginTrackId = (!(info == null || info.ids == null) &&
                !TextUtils.isEmpty(info.ids.get("sdk_login_track_id"))) ? info.ids.get("sdk_login_track_id")
                : IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_check_snsinfo_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_check_type", info != null ? info.type : "")
                        .append("sdk_interface_type", "checkSnsInfo")
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().checkSnsInfo(info, pcb);
    }

    /**
     * Binding reuses the sns info's track id when present and tracks the sns type as the bind type
     * before delegating with the account.
     */
    @Override
    public void bindBySnsId(final SnsInfo info, final String account, final SDKCallBack.Base1 listener) {
        String sdkLoginTrackId = (!(info == null || info.ids == null) &&
                !TextUtils.isEmpty(info.ids.get("sdk_login_track_id"))) ? info.ids.get("sdk_login_track_id")
                : IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_bind_type", info != null ? info.type : "")
                        .append("sdk_interface_type", "bindBySnsId")
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().bindBySnsId(info, account, listener);
    }

    /**
     * Mirror of bindBySnsId for unbinding, with the same track-id reuse and an sdk_c_unbind_start
     * event.
     */
    public void unbindBySnsId(SnsInfo info, String account, SDKCallBack.Base1 listener) {

        String sdkLoginTrackId = (!(info == null || info.ids == null) &&
                !TextUtils.isEmpty(info.ids.get("sdk_login_track_id"))) ? info.ids.get("sdk_login_track_id")
                : IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_unbind_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_bind_type", info != null ? info.type : "")
                        .append("sdk_interface_type", "unbindBySnsId")
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );

        LoginManager.getInstance().unbindBySnsId(info, account, listener);
    }


    @Override
    public void checkDevice(final SDKCallBack.Base1 pcb) {
        LoginManager.getInstance().checkDevice(pcb);
    }

    /**
     * Token logins use their own "T" prefix, declared locally. The listener is registered before
     * LoginManager is called, so an asynchronous result can reach it.
     */
    @Override
    public void loginByToken(String token, SDKCallBack.Login listener) {

        HashMap<String, String> extra = new HashMap<>();
        String TOKEN_TRACK_ID_TYPE = "T";
        String sdkLoginTrackId = TOKEN_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TOKEN_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_interface_type", "loginByToken")
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );

        SDKCallBacks.getIns().addLoginListener(listener);
        LoginManager.getInstance().loginByToken(token, listener, extra);
    }


    /**
     * Records a sdk_c_verify event, then delegates the push check with the listener to
     * AlriTraUtil.
     */
    public void checkPushPre(SDKCallBack.Cpp listener) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "checkPushPre").append("sdk_code_line", String.valueOf(1339)));
        SDKLog.i("check1");
        AlriTraUtil.checkPushPre(listener);
    }


    /**
     * Always asks with the fixed request code 98 and returns what PermissionsHelper reports.
     */
    public boolean checkPermissions(Context context, String[] permissions, String message) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "checkPermissions").append("sdk_code_line", String.valueOf(1351)));
        return PermissionsHelper.checkAndRequestPermissions(context, permissions, message, 98);
    }

    /**
     * Both getDeviceId overloads delegate to SDKWrapper; only this one records a sdk_c_verify
     * event, after the delegation.
     */
    @Override
    public void getDeviceId(SDKCallBack.Base1 callBack) {
        SDKWrapper.getInstance().getDeviceId(callBack);
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "getDeviceId").append("sdk_code_line", String.valueOf(1364)));
    }

    @Override
    public void getDeviceId(SDKCallBack.DeviceInfo callBack) {
        SDKWrapper.getInstance().getDeviceId(callBack);
    }

    /**
     * A null callback is rejected with an error log and nothing else, since the result could go
     * nowhere.
     */
    @Override
    public void getFingerPointInfo(SDKCallBack.FingerPointInfo fingerPointInfoCallback) {
        if (fingerPointInfoCallback == null) {
            SDKLog.e("Callback can not be null.");
            return;
        }
        SDKWrapper.getInstance().getYiDunZhiWenInfo(fingerPointInfoCallback);
    }

    /**
     * The query is made by a new GetLastLoginTypeService for each call; a null callback is
     * rejected with only an error log.
     */
    public void getLastLoginTypeByFingerId(String fingerId, SDKCallBack.GetLastLoginTypeByFingerId getLastLoginTypeByFingerIdCallback) {
        if (getLastLoginTypeByFingerIdCallback == null) {
            SDKLog.e("Callback can not be null.");
            return;
        }
        new GetLastLoginTypeService().queryDevLastLoginType(getLastLoginTypeByFingerIdCallback);
    }

    @Override
    public void getLiveDetectInfo(SDKCallBack.LiveDetectInfo callBack, JSONObject data) {
        SDKWrapper.getInstance().getLiveDetectInfo(callBack, data);
    }

    /**
     * This group of AppsFlyer, Firebase and other reporting entry points throws
     * UnsupportedOperationException in this class.
     */
    public void setAppsFlyerCommonParam(HashMap<String, String> params) {
        throw new UnsupportedOperationException();
    }

    public void setFirebaseCommonParam(HashMap<String, String> params) {
        throw new UnsupportedOperationException();
    }

    public void appsFlyerEventReport(String eventName, HashMap<String, String> params) {
        throw new UnsupportedOperationException();
    }

    public void appsFlyerAdRevenueReport(HashMap<String, String> params) {
        throw new UnsupportedOperationException();
    }
    public void firebaseEventReport(String eventName, HashMap<String, String> params) {
        throw new UnsupportedOperationException();
    }

    public void getAppsFlyerDeviceId(SDKCallBack.Extend cb) {
        throw new UnsupportedOperationException();
    }

    public void setFirebaseUserProperty(HashMap<String, String> params) {
        throw new UnsupportedOperationException();
    }

    /**
     * Overloads without an Activity use the one SDKWrapper holds as current, which setCurAct
     * records in init and onActivityCreate. Login codes go through the general SMS path with code
     * type "2".
     */
    @Override
    public void requestLoginVerifyCode(String mobileNumber, SDKCallBack<JSONObject> callBack) {
        requestLoginVerifyCode(mobileNumber, callBack, SDKWrapper.getInstance().getAct());
    }

    @Override
    public void requestLoginVerifyCode(String mobileNumber, SDKCallBack<JSONObject> callBack, Activity activity) {
        requestSmsVerifyCode(mobileNumber, "2", callBack, activity);
    }

    public void requestSmsVerifyCode(String mobileNumber, String codeType, SDKCallBack<JSONObject> callBack) {
        requestSmsVerifyCode(mobileNumber, codeType, callBack, SDKWrapper.getInstance().getAct());
    }

    /**
     * General SMS-code request. It creates an "I" track id, tracks the purpose mapped from
     * codeType, and passes the id to LoginManager in extra.
     */
    public void requestSmsVerifyCode(String mobileNumber, String codeType, SDKCallBack<JSONObject> callBack, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                        .append("sdk_interface_type", "requestSmsVerifyCode")
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );

        LoginManager.getInstance().requestSmsVerifyCode(mobileNumber, codeType, callBack, activity, extra);
    }

    /**
     * Unpacks the parameter object into the four-argument form, taking the activity from the
     * object rather than from SDKWrapper.
     */
    public void requestSmsVerifyCode(RequestSmsVerifyCodeParam params, SDKCallBack<JSONObject> callBack) {
        requestSmsVerifyCode(params.getMobile(), params.getType(), callBack, params.getActivity());
    }

    @Override
    public void requestBindVerifyCode(String mobileNumber, String userId, SDKCallBack<JSONObject> callBack) {
        requestBindVerifyCode(mobileNumber, userId, callBack, SDKWrapper.getInstance().getAct());
    }

    @Override
    public void requestBindVerifyCode(String mobileNumber, String userId, SDKCallBack<JSONObject> callBack, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);

        // Bind-code requests always track the purpose mapped from type "3", whatever number is
        // bound.
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType("3"))
                        .append("sdk_interface_type", "requestBindVerifyCode")
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().requestBindVerifyCode(mobileNumber, userId, callBack, activity, extra);
    }

    @Override
    public void loginByVerifyCode(String mobileNumber, String verifyCode, SDKCallBack.Login listener) {
        loginByVerifyCode(mobileNumber, verifyCode, listener, SDKWrapper.getInstance().getAct());
    }

    /**
     * Tracked as a "phone_sms_code" login; only the track id travels to LoginManager in extra.
     */
    @Override
    public void loginByVerifyCode(String mobileNumber, String verifyCode, SDKCallBack.Login listener, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        String methodName = "loginByVerifyCode";
        extra.put("sdk_login_track_id", sdkLoginTrackId);

        String loginType = "phone_sms_code";
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_login_channel_type", loginType)
                        .append("sdk_interface_type", methodName)
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().loginByVerifyCode(mobileNumber, verifyCode, listener, activity, extra);
    }

    @Override
    public void bindByVerifyCode(String mobileNumber, String verifyCode, SDKCallBack.Login callBack) {
        bindByVerifyCode(mobileNumber, verifyCode, callBack, SDKWrapper.getInstance().getAct());
    }

    /**
     * Unlike the login variant, extra also carries sdk_bind_type so LoginManager's own events can
     * name the bind type.
     */
    @Override
    public void bindByVerifyCode(String mobileNumber, String verifyCode, SDKCallBack.Login callBack, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        String methodName = "bindByVerifyCode";
        String bindType = "phone_sms_code";
        extra.put("sdk_login_track_id", sdkLoginTrackId);
        extra.put("sdk_bind_type", bindType);

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_bind_type", bindType)
                        .append("sdk_interface_type", methodName)
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().bindByVerifyCode(mobileNumber, verifyCode, callBack, activity, extra);
    }

    /**
     * Delegates first and records a sdk_c_verify event afterwards.
     */
    @Override
    public void checkUserIsBindMobile(String phone, SDKCallBack<JSONObject> callback, Activity activity){
        LoginManager.getInstance().checkUserIsBindMobile(activity, phone, callback);
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance().append("sdk_interface_type", "checkUserIsBindMobile").append("sdk_code_line", String.valueOf(1600)));
    }

    @Override
    public void checkUserIsBindMobile(String phone, SDKCallBack<JSONObject> callback){
        checkUserIsBindMobile(phone, callback, SDKWrapper.getInstance().getAct());
    }

    @Override
    public void loginByPwd(String account, String pwd, SDKCallBack.Login callBack) {
        loginByPwd(account, pwd, callBack, SDKWrapper.getInstance().getAct());
    }

    /**
     * Tracked as a "uid_password" login under a login-flow track id.
     */
    @Override
    public void loginByPwd(String account, String pwd, SDKCallBack.Login callBack, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        String methodName = "loginByPwd";
        String loginType = "uid_password";
        extra.put("sdk_login_track_id", sdkLoginTrackId);

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_login_channel_type", loginType)
                        .append("sdk_interface_type", methodName)
                        .append("sdk_login_track_id", sdkLoginTrackId)
                        .append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().loginByPwd(account, pwd, callBack, activity, extra);

    }

    public void requestEmailVerifyCode(String email, int purposeType, SDKCallBack<JSONObject> callBack) {
        requestEmailVerifyCode(email, purposeType, callBack, SDKWrapper.getInstance().getAct());
    }

    /**
     * The email flows below record no start event here; each only creates a track id and sends it
     * to LoginManager in extra.
     */
    public void requestEmailVerifyCode(String email, int purposeType, SDKCallBack<JSONObject> callBack, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);

        LoginManager.getInstance().requestEmailVerifyCode(email, purposeType, callBack, activity, extra);
    }

    public void loginByEmailVerifyCode(String email, String verifyCode, SDKCallBack.Login callBack) {
        loginByEmailVerifyCode(email, verifyCode, callBack, SDKWrapper.getInstance().getAct());
    }

    public void loginByEmailVerifyCode(String email, String verifyCode, SDKCallBack.Login callback, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);
        LoginManager.getInstance().loginByEmailVerifyCode(email, verifyCode, callback, activity, extra);
    }

    public void loginByEmailPwd(String email, String pwd, SDKCallBack.Login callBack) {
        loginByEmailPwd(email, pwd, callBack, SDKWrapper.getInstance().getAct());
    }

    public void loginByEmailPwd(String email, String pwd, SDKCallBack.Login callBack, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);
        LoginManager.getInstance().loginByEmailPwd(email, pwd, callBack, activity, extra);
    }

    public void changePwdByEmailCode(String email, String verifyCode, String pwdMd5, SDKCallBack<JSONObject> callBack) {
        changePwdByEmailCode(email, verifyCode, pwdMd5, callBack, SDKWrapper.getInstance().getAct());
    }

    public void changePwdByEmailCode(String email, String verifyCode, String pwdMd5, SDKCallBack<JSONObject> callback, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);
        LoginManager.getInstance().changePwdByEmailCode(email, verifyCode, pwdMd5, callback, activity, extra);

    }

    public void bindByEmailVerifyCode(String email, String verifyCode, String userId, String userToken, SDKCallBack<JSONObject> callback) {
        bindByEmailVerifyCode(email, verifyCode, userId, userToken, callback, SDKWrapper.getInstance().getAct());
    }

    /**
     * LoginManager takes the arguments in a different order, userId and userToken first, so the
     * values are reordered here.
     */
    public void bindByEmailVerifyCode(String email, String verifyCode, String userId, String userToken, SDKCallBack<JSONObject> callback, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);
        LoginManager.getInstance().bindByEmailVerifyCode(userId, userToken, email, verifyCode, callback, activity, extra);
    }

    public void checkUserIsBindEmail(String userId, String userToken, SDKCallBack<JSONObject> callback) {
        checkUserIsBindEmail(userId, userToken, callback, SDKWrapper.getInstance().getAct());
    }

    /**
     * No track id is made for this check; LoginManager gets the activity first.
     */
    public void checkUserIsBindEmail(String userId, String userToken, SDKCallBack<JSONObject> callback, Activity activity) {
        LoginManager.getInstance().checkUserIsBindEmail(activity, userId, userToken, callback);

    }


    /**
     * Returns the ExtendAPIImpl singleton, the same object on every call.
     */
    @Override
    public ExtendAPI getExtendAPI() {
        return ExtendAPIImpl.getIns();
    }

    /**
     * A new ManagerFactory is built on every call; nothing is cached.
     */
    public ManagerFactory factory(){
        return new ManagerFactory();
    }

    /**
     * Reports which implementation class getIns loaded: true only for ForeignSDKAPI.
     */
    public boolean isOverSea(){
        return isOversea;
    }

    public void getWXAuthInfo(WeChatAuthInfoReq req) {
        LoginManager.getInstance().getWXAuthInfo(req);
    }

    public void requestWXAuthorize(WXAuthorizeReq req) {
        LoginManager.getInstance().requestWXAuthorize(req);
    }


    public void changePwdByPhoneCode(String phoneNumber, String verifyCode, String pwdMd5, SDKCallBack<JSONObject> callBack) {
        changePwdByPhoneCode(phoneNumber, verifyCode, pwdMd5, callBack, SDKWrapper.getInstance().getAct());
    }

    public void changePwdByPhoneCode(String phoneNumber, String verifyCode, String pwdMd5, SDKCallBack<JSONObject> callback, Activity activity) {
        HashMap<String, String> extra = new HashMap<>();
        String sdkLoginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extra.put("sdk_login_track_id", sdkLoginTrackId);
        LoginManager.getInstance().changePwdByPhoneCode(phoneNumber, verifyCode, pwdMd5, callback, activity, extra);
    }


    /**
     * Despite the add prefix, this hands the listener straight to
     * UserRegisterManager.checkUserIsRegister.
     */
    public void addUserRegisterListener(SDKCallBack.UserRegisterListener isRegisterListener) {
        UserRegisterManager.checkUserIsRegister(isRegisterListener);
    }

    public void showCollectedUserInfo() {
    }

    public void showCollectedThirdInfo() {

    }

    public void showCollectedThirdInfo(Activity context, String serverUrl, String appId,
                                       String gameId, String clientId) {

    }

    public void registerFcmListener(SDKCallBack<String> listener) {
        FcmUtil.registerFcmListener(listener);
    }

    /**
     * Game-supplied device entries go to DeviceInfoUtil, and getDeviceInfo returns
     * DeviceInfoUtil's map.
     */
    public void putDeviceInfo(Map<String, String> customInfos) {
        DeviceInfoUtil.putDeviceInfoByGame(customInfos);
    }

    public Map<String, String> getDeviceInfo() {
        return DeviceInfoUtil.getDeviceInfo();
    }

    public void getFBFriendList(SDKCallBack.Extend cb) {
        throw new UnsupportedOperationException();
    }

    /**
     * Wraps the parameter as {"action":"reportEvent","value":param} and sends it through
     * thirdExtend; param "x" becomes {"action":"reportEvent","value":"x"}. If building the JSON
     * throws, the error is only printed and thirdExtend is not called.
     */
    public void reportEvent(String param, SDKCallBack.Extend extend) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "reportEvent");
            json.put("value",param);
            thirdExtend(json.toString(), extend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * These official-page, store-country and official-payment entry points throw
     * UnsupportedOperationException in this class.
     */
    public void openOfficialPage(HashMap<String, String> params, SDKCallBack.Base1 callBack) {
        throw new UnsupportedOperationException();
    }

    public void openOfficialPage(HashMap<String, String> params, SDKCallBack.Base1 callBack, Activity activity) {
        throw new UnsupportedOperationException();
    }

    public void getAppStoreCountryCode(SDKCallBack.Extend callBack) {
        throw new UnsupportedOperationException();
    }

    public void isSupportOfficialPayment(SDKCallBack<Boolean> callback) {
        throw new UnsupportedOperationException();
    }

    /**
     *
     * @param httpsDnsIp
     * 设置HttpDns备用IP池
     */
    public static void setHttpDnsIps(String[] httpsDnsIp) {
        SystemFirstDns.setHttpDnsFallbackIps(httpsDnsIp);
    }

    /**
     *
     * @param enable
     * 设置是否启用DoH
     */
    public static void enableDoh(boolean enable) {
        mEnableDoh = enable;
    }
}
