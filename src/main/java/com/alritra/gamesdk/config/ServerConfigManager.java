package com.alritra.gamesdk.config;

import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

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
        DataManager.getInstance().request("config", null, (code, data, msg) -> {
            if (code == 0) {
                config = data;
            } else {
                SDKLog.e("config failed: " + msg);
            }
        });
    }

    public boolean isSwitchOn(String name) {
        return config.optBoolean(name, true);
    }
}
