package com.alritra.gamesdk.adtrack;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;

/**
 * Ad tracking: the device's advertising id and the game's name space that tracked events carry.
 */
public class TYTracking {
    private static final TYTracking ins = new TYTracking();
    private String aid = "";
    private String nameSpace = "";

    public static TYTracking getInstance() {
        return ins;
    }

    public void initAidAndNameSpace() {
        aid = SDKWrapper.getInstance().getDeviceId();
        nameSpace = SDKWrapper.getInstance().getAppId();
        SDKLog.i("tracking aid=" + aid + " nameSpace=" + nameSpace);
    }
}
