package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.app.Activity;

import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamesdk.data.DataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;

/**
 * The channel's server requests, through DataManager.
 */
public class HwGooglePlayApiManager {

    public HwGooglePlayApiManager(Activity act) {
    }

    /**
     * The server's answer to pay/google/billings as JSON text (billing_point and
     * subs_billing_point), tried again up to maxRetry times when the request fails.
     */
    public Observable<String> getGoogleBillings(int maxRetry) {
        return DataManager.getInstance().request("pay/google/billings", null)
                .map(JSONObject::toString)
                .retry(maxRetry);
    }

    /**
     * Sends a purchase to pay/google/verify with the pay type it was bought under.
     */
    public Observable<JSONObject> notifyServer(HashMap<String, String> params, boolean isSubs) {
        Map<String, String> form = new HashMap<>(params);
        form.put("payType", isSubs ? HwGooglePlay.subsPayType : HwGooglePlay.payType);
        return DataManager.getInstance().request("pay/google/verify", form);
    }
}
