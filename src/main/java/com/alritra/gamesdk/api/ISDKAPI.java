/*
 * Declares everything a game calls on the SDK: setup and server choice, login and account binding,
 * payment and diamond spending, exit, server language, forwarding of Android lifecycle events, and
 * device and verification-code queries. Results come back through the nested SDKCallBack
 * interfaces, whose code 0 means success, or through SDKCallBack<T>.call with a typed payload.
 * Overloads of one name differ mostly in which optional values they take (game id, user id, extra
 * map, Activity) and in where the callback sits among the parameters.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.model.InitParam;
import com.alritra.gamesdk.model.ServerLangEnum;
import com.alritra.gamesdk.pay.model.PayType;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The SDK's public contract, implemented by SDKAPI.
 */
public interface ISDKAPI {

    /**
     * Setup from a numeric app id, client id and server base address; the overload below takes an
     * InitParam instead and is declared to throw, so its callers must handle Exception.
     */
    void init(Activity act, int appId, String clientId, String server);

    void init(InitParam params) throws Exception;
    void updateServer(String server);
    void lightModeEnable();
    void loginByType(String sdkName, SDKCallBack.Login listener);
    List<String> getRegistLoginTypes();
    void showLocalAccount(SDKCallBack.Login listener);
    void login(SDKCallBack.Login listener);
    void login(boolean singleEnable, SDKCallBack.Login loginListener);
    void thirdLogin(Context act, String sdkName);
    void switchAccount(SDKCallBack.Login loginListener);
    void switchAccount(String sdkName, SDKCallBack.Login loginListener);
    void bindAccountByMobile(SDKCallBack.Login loginListener);
    void logout();
    void logout(boolean cleanSdk);
    /**
     * The pay overloads use two callback positions: the first three put SDKCallBack.Pay before
     * extraParam, and the two taking tyUid put it last. Because extraParam and tyUid are both
     * Strings, only the callback's type lets the compiler catch a swapped order.
     */
    void pay(String productId, String productName, String prodCount, SDKCallBack.Pay pay, String extraParam);
    void pay(String productId, String productName, String prodCount, int gameId, SDKCallBack.Pay pay, String extraParam);
    void pay(String productId, String productName, String prodCount, int gameId, SDKCallBack.Pay pay, String extraParam, HashMap<String, String> map);
    void pay(String productId, String productName, String prodCount, String tyUid, String extraParam, SDKCallBack.Pay pay);
    void pay(String productId, String productName, String prodCount, String tyUid, int gameId, String extraParam, SDKCallBack.Pay pay);
    /**
     * The first two consumeDiamond overloads take an explicit userId and put the callback last;
     * the other three put the callback before gameRoundId, and the last of them adds an extra map.
     */
    void consumeDiamond(String productId, String prodName, String prodCount, String userId, String gameRoundId, SDKCallBack.Pay pay);
    void consumeDiamond(String productId, String productName, String productCount, String userId, int gameId, String extraParam, SDKCallBack.Pay pay);
    void consumeDiamond(String productId, String prodName, String prodCount, SDKCallBack.Pay pay, String gameRoundId);
    void consumeDiamond(String productId, String prodName, String prodCount, int gameId, SDKCallBack.Pay pay, String gameRoundId);
    void consumeDiamond(String productId, String prodName, String prodCount, int gameId, SDKCallBack.Pay pay, String gameRoundId, HashMap<String, String> extra);
    /**
     * Takes a ready PayReq, whose productType is CHARGE_DIRECT, CONSUME_DIAMOND or SUBS, and
     * reports on a Base1 callback rather than on Pay.
     */
    void charge(PayEventData.PayReq payReq, SDKCallBack.Base1 pay);
    /**
     * Takes prepared PayData plus the PayType to pay with; the data may also be the
     * SDKDirectlyPayData subclass, which adds the proxy order and the pay type the game chose.
     */
    void payNew(PayEventData.PayData payData, PayType payType, SDKCallBack.Pay pay);
    void thirdExtend(String param, SDKCallBack.Extend ext);
    /**
     * Exit callbacks carry only a code and no message.
     */
    void exit(String name, SDKCallBack.Exit exit);
    void exit(SDKCallBack.Exit exitCallBack);
    void finalExit(String name);
    ServerLangEnum getCurrentServerLanguage();
    void setServerLanguage(ServerLangEnum language);
    /**
     * The on* methods below take the same arguments as the Android Application and Activity
     * callbacks they are named after. onActivityResult and onRequestPermissionsResult carry
     * exactly the fields of GameEventData's ActivityResult and ActivityPermissonResult.
     */
    void onApplicationCreate(Application application);
    boolean onPluginCreate(Application application);
    void onAttachBaseContext(Context base, Application application);
    void onConfigurationChanged(Configuration config);
    void onActivityCreate(Activity act);
    void onLauncherActivityCreate(Activity activity);
    void onBackPressed(Activity act);
    void onActivityDestroy(Activity act);
    void onActivityStop(Activity act);
    void onActivityPause(Activity act);
    void onActivityRestart(Activity act);
    void onActivityStart(Activity act);
    void onNewIntent(Intent intent);
    void onLauncherNewIntent(Intent intent);
    void onLauncherResume(Activity act);
    void onActivityResume(Activity act);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onActivitySaveInstanceState(Bundle outState);
    void onActivityRestoreInstanceState(Bundle outState);
    void getV6VerfyCode(String mobile, String type, SDKCallBack.Base1 callback);
    void getSnsInfo(String snsType, SDKCallBack<SnsInfo> listener);
    void loginBySnsInfo(SnsInfo info, SDKCallBack.Login listener);
    void checkSnsInfo(SnsInfo info, SDKCallBack.Base1 pcb);
    void bindBySnsId(SnsInfo info, String account, SDKCallBack.Base1 listener);
    void checkDevice(SDKCallBack.Base1 pcb);
    void loginByToken(String token, SDKCallBack.Login listener);
    void getDeviceId(SDKCallBack.Base1 callBack);
    /**
     * The two getDeviceId overloads differ only in callback type, and Base1 and DeviceInfo have
     * the same method shape. An implicitly typed lambda is therefore ambiguous here, so callers
     * must pass a typed Base1 or DeviceInfo instance.
     */
    void getDeviceId(SDKCallBack.DeviceInfo callBack);
    void getFingerPointInfo(SDKCallBack.FingerPointInfo fingerPointInfoCallback);
    void getLiveDetectInfo(SDKCallBack.LiveDetectInfo callBack, JSONObject data);
    /**
     * Verification-code, binding and password calls come in pairs, one of which also takes an
     * Activity; SDKCallBack<JSONObject> results arrive through call(code, data, msg).
     */
    void requestLoginVerifyCode(String mobileNumber, SDKCallBack<JSONObject> callBack);
    void requestLoginVerifyCode(String mobileNumber, SDKCallBack<JSONObject> callBack, Activity activity);
    void requestBindVerifyCode(String mobileNumber, String userId, SDKCallBack<JSONObject> callBack);
    void requestBindVerifyCode(String mobileNumber, String userId, SDKCallBack<JSONObject> callBack, Activity activity);
    void loginByVerifyCode(String mobileNumber, String verifyCode, SDKCallBack.Login listener);
    void loginByVerifyCode(String mobileNumber, String verifyCode, SDKCallBack.Login listener, Activity activity);
    void bindByVerifyCode(String mobileNumber, String verifyCode, SDKCallBack.Login callBack);
    void bindByVerifyCode(String mobileNumber, String verifyCode, SDKCallBack.Login callBack, Activity activity);
    void checkUserIsBindMobile(String phone, SDKCallBack<JSONObject> callback, Activity activity);
    void checkUserIsBindMobile(String phone, SDKCallBack<JSONObject> callback);
    void loginByPwd(String account, String pwd, SDKCallBack.Login callBack);
    void loginByPwd(String account, String pwd, SDKCallBack.Login callBack, Activity activity);
    ExtendAPI getExtendAPI();
}
