package com.alritra.gamecenter.android.third;

import android.app.Activity;

import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.data.DataManager;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;

/**
 * The server calls of the RuStore channel.
 */
public class HwRustorePayApiManager {
    public HwRustorePayApiManager(Activity act) {
    }

    /**
     * The server's answer text for pay/rustore/billings (its billing_point maps our product ids
     * to RuStore ids), asked again up to maxRetry times when the request fails.
     */
    public Observable<String> getRustoreBillings(int maxRetry) {
        return DataManager.getInstance().request("pay/rustore/billings", new HashMap<>())
                .retry(maxRetry)
                .map(JSONObject::toString);
    }

    /**
     * Tells the server of a paid RuStore purchase so that it delivers the order; an answer with
     * a code other than 0 is an error.
     */
    public Observable<JSONObject> notifyServer(HashMap<String, String> infos) {
        return DataManager.getInstance().request("pay/rustore/notify", infos).map(json -> {
            ApiResult result = new ApiResult().parse(json);
            if (!result.isOk()) {
                throw new IllegalStateException(result.getInfo());
            }
            return json;
        });
    }
}
