package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.alritra.gamesdk.config.ServerConfigManager;

/**
 * Test switches of the purchase delivery, from the server's config (each on unless off).
 */
public class TestUtil {

    public static boolean enableOriginalJson() {
        return ServerConfigManager.getInstance().isSwitchOn("enableOriginalJson");
    }

    public static boolean enableNotifyServer() {
        return ServerConfigManager.getInstance().isSwitchOn("enableNotifyServer");
    }

    public static boolean enableConsume() {
        return ServerConfigManager.getInstance().isSwitchOn("enableConsume");
    }
}
