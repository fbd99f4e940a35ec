package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * A third SDK (a pay channel) that ThirdSDKManager creates from the game's alritra_third_sdks.
 */
public abstract class BaseThirdSDK {

    /**
     * The name the game's config and exit calls use, e.g. "googleplay".
     */
    public abstract String getName();

    public abstract void init(Activity act);

    public abstract boolean servesPayType(String payType);

    public abstract void pay(PayEventData.PayData payData);

    public abstract void command(String json, SDKCallBack.Extend callback);

    /**
     * Exits through the channel; false when the channel has no exit of its own.
     */
    public boolean exit(SDKCallBack.Exit exit) {
        return false;
    }

    public void onActivityDestroy() {
    }
}
