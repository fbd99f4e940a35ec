package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * The device's UUID, kept in the app's preferences, made once. Whoever waits on the latch given
 * by setUuidCounterDown is released when it is known.
 */
public class CMacAddr2 {
    private static final CMacAddr2 ins = new CMacAddr2();
    private CountDownLatch latch;
    private volatile String uuid;

    public static CMacAddr2 getins() {
        return ins;
    }

    public void setUuidCounterDown(CountDownLatch latch) {
        this.latch = latch;
    }

    public synchronized String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            SharedPreferences sp = SDKWrapper.getInstance().getContext()
                    .getSharedPreferences("alritra_device", Context.MODE_PRIVATE);
            uuid = sp.getString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                sp.edit().putString("uuid", uuid).apply();
            }
        }
        if (latch != null) {
            latch.countDown();
        }
        return uuid;
    }
}
