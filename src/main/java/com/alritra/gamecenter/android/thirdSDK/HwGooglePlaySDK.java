/*
 * Adapts HwGooglePlay to the BaseThirdSDK contract. Each override hands straight to the single
 * HwGooglePlay instance this object owns, and init sets the V4 flag before initialising it.
 * openOfficialPage is an extra entry that ForeignSDKAPI reaches by casting the "googleplay" SDK.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.HashMap;

/**
 * The Google Play pay channel, created by ThirdSDKManager for "googleplay".
 */
public class HwGooglePlaySDK extends BaseThirdSDK {
    /**
     * The V4 pay type (googleiab.global.app), from meta-data alritra_google_v4.
     */
    public static boolean sEnableV4;
    private final HwGooglePlay googlePlay = new HwGooglePlay();

    public HwGooglePlaySDK() {
    }

    @Override
    public String getName() {
        // Must match the "googleplay" key in ThirdSDKManager.SDK_CLASSES and the name
        // ForeignSDKAPI looks up.
        return "googleplay";
    }

    @Override
    public void init(Activity act) {
        // Any meta-data value other than exactly "true", including a missing one, leaves V4 off.
        // The field is static, so the latest init of any instance sets it for all.
        sEnableV4 = "true".equals(SDKWrapper.getInstance().getStringData("alritra_google_v4"));
        googlePlay.init(act);
    }

    @Override
    public boolean servesPayType(String payType) {
        // Claims both the one-time and the subscription pay type, so
        // ThirdSDKManager.getSDKByPayType routes either one here.
        return HwGooglePlay.payType.equals(payType) || HwGooglePlay.subsPayType.equals(payType);
    }

    @Override
    public void pay(PayEventData.PayData payData) {
        googlePlay.thirdSDKPay(payData);
    }

    @Override
    public void command(String json, SDKCallBack.Extend callback) {
        googlePlay.command(json, callback);
    }

    @Override
    public void onActivityDestroy() {
        googlePlay.onActivityDestroy();
    }

    public void openOfficialPage(HashMap<String, String> map, SDKCallBack.Base1 callback, Activity activity) {
        googlePlay.openOfficialPage(map, callback, activity);
    }
}
