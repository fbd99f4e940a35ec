package com.alritra.gamesdk.api;

/**
 * HK proxy mode: on when the game's config says alritra_hk_proxy_mode = true. Pay channels then
 * take the proxy order and pay types.
 */
public class HKProxySDKManager {
    private static final HKProxySDKManager ins = new HKProxySDKManager();

    public static HKProxySDKManager ins() {
        return ins;
    }

    public boolean isProxyMode() {
        return "true".equals(SDKWrapper.getInstance().getStringData("alritra_hk_proxy_mode"));
    }

    /**
     * The user the proxy orders are made for: the logged-in user.
     */
    public String getUserId() {
        return SDKWrapper.getInstance().getUid();
    }
}
