package com.alritra.gamesdk.log.gasdk;

import com.barton.log.builder.ParamsBuilder;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * Makes the parameter builder of a tracking event, with the game's ids first. Also keeps the
 * track id of the pay that started last.
 */
public class SDKParamsBuilder {
    private static volatile String orderTrackId = "";

    public static ParamsBuilder newInstance() {
        return new ParamsBuilder()
                .append("sdk_app_id", SDKWrapper.getInstance().getAppId())
                .append("sdk_client_id", SDKWrapper.getInstance().getClientId());
    }

    public static void setOrderTrackId(String trackId) {
        orderTrackId = trackId;
    }

    public static String getOrderTrackId() {
        return orderTrackId;
    }
}
