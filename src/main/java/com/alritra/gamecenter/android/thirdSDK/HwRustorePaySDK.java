/*
 * Adapts HwRustorePay to BaseThirdSDK: each override forwards to the single HwRustorePay this
 * object owns. It keeps the base exit, which returns false, so ThirdSDKWrapper answers exits for
 * this channel itself.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamecenter.android.third.HwRustorePay;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * The RuStore pay channel ("rustore"), serving the pay type rustore.global.app.
 */
public class HwRustorePaySDK extends BaseThirdSDK {
    private final HwRustorePay rustorePay = new HwRustorePay();

    /**
     * The game's RuStore app id, from alritra_rustore_app_id.
     */
    public static String getChAppId() {
        // Read afresh from the SDK's string data on every call, not cached.
        return SDKWrapper.getInstance().getStringData("alritra_rustore_app_id");
    }

    @Override
    public String getName() {
        // Must match the "rustore" key in ThirdSDKManager.SDK_CLASSES for the config name to
        // create this class.
        return "rustore";
    }

    @Override
    public void init(Activity act) {
        rustorePay.init(act);
    }

    @Override
    public boolean servesPayType(String payType) {
        // Exact match on one pay type; no other pay type routes here.
        return "rustore.global.app".equals(payType);
    }

    @Override
    public void pay(PayEventData.PayData payData) {
        rustorePay.thirdSDKPay(payData);
    }

    @Override
    public void command(String json, SDKCallBack.Extend callback) {
        rustorePay.command(json, callback);
    }

    @Override
    public void onActivityDestroy() {
        rustorePay.onActivityDestroy();
    }
}
