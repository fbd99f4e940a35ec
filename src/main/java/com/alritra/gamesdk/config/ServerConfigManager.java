package com.alritra.gamesdk.config;

import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * The switches the server's config answer holds. A switch the server did not send counts as on.
 */
public class ServerConfigManager {
    private static final ServerConfigManager ins = new ServerConfigManager();
    private volatile JSONObject config = new JSONObject();

    public static ServerConfigManager getInstance() {
        return ins;
    }

    public void updateConfigFromServer() {
        DataManager.getInstance().request("config", null).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e("config failed: " + e.getMessage());
            }

            @Override
            public void onNext(JSONObject json) {
                ApiResult result = new ApiResult().parse(json);
                if (result.isOk()) {
                    config = result.getData();
                } else {
                    SDKLog.e("config failed: " + result.getInfo());
                }
            }
        });
    }

    public boolean isSwitchOn(String name) {
        return config.optBoolean(name, true);
    }
}
