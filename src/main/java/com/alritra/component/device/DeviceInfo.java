package com.alritra.component.device;

import android.app.Application;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * Device component: takes the application, whose context the SDK then uses.
 */
public class DeviceInfo {
    private static final DeviceInfo ins = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return ins;
    }

    public void init(Application application) {
        if (SDKWrapper.getInstance().getContext() == null) {
            SDKWrapper.getInstance().setContext(application);
        }
    }
}
