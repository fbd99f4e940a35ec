/*
 * Holds the list of pay-channel SDKs for the process. init reads a comma list of names from
 * alritra_third_sdks, maps each known name to a class through SDK_CLASSES and builds it by
 * reflection, logging and skipping any class that fails. Lookups by name or by pay type walk a
 * snapshot copy of the list in config order and return the first match. The manager also caches
 * the device's unique id, maps SMS code types to names, and onDestory passes activity destruction
 * on to every SDK.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.BaseThirdSDK;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Creates the third SDKs the game ships (alritra_third_sdks: googleplay, rustore), by reflection
 * so that an absent one is skipped, and gives the SDK's strings and the device's unique id.
 */
public class ThirdSDKManager {
    private static final ThirdSDKManager ins = new ThirdSDKManager();
    /**
     * Name-to-class table. A config name not listed here is ignored without a log, while a listed
     * one whose class is absent from the build is logged and skipped.
     */
    private static final String[][] SDK_CLASSES = {
            {"googleplay", "com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK"},
            {"rustore", "com.alritra.gamecenter.android.thirdSDK.HwRustorePaySDK"},
    };

    /**
     * Guarded by this object's monitor: written only in synchronized init and read only through
     * synchronized getThirdSDKs.
     */
    private final List<BaseThirdSDK> sdks = new ArrayList<>();
    /**
     * volatile, so a value computed on one thread is visible to the others.
     */
    private volatile String deviceUniqueId;

    public static ThirdSDKManager getIns() {
        return ins;
    }

    /**
     * The SDK's string resource of that name; the name itself when there is none.
     */
    public static String getString(String name) {
        Context context = SDKWrapper.getInstance().getContext();
        // getIdentifier returns 0 when the package has no string of that name, e.g.
        // getString("pay_fail") with no such resource gives back "pay_fail".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public synchronized void init(Application application) {
        SDKWrapper.getInstance().setContext(application);
        // Clearing first makes a repeated init rebuild the list instead of appending a second copy
        // of each SDK.
        sdks.clear();
        String names = SDKWrapper.getInstance().getStringData("alritra_third_sdks");
        // Names are trimmed, so "googleplay, rustore" works. An empty setting yields one empty
        // name, which classOf does not know, so no SDK is created.
        for (String name : names.split(",")) {
            String className = classOf(name.trim());
            if (className == null) {
                continue;
            }
            try {
                // newInstance needs a public no-argument constructor; a missing class, a failed
                // cast or a constructor error all end in the catch below.
                sdks.add((BaseThirdSDK) Class.forName(className).newInstance());
                SDKLog.i("third sdk " + name + " created");
            } catch (Exception e) {
                SDKLog.e("third sdk " + name + " skipped: " + e);
            }
        }
    }

    private static String classOf(String name) {
        for (String[] kv : SDK_CLASSES) {
            if (kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    public synchronized List<BaseThirdSDK> getThirdSDKs() {
        // Returns a copy, so callers can iterate while init replaces the contents.
        return new ArrayList<>(sdks);
    }

    public BaseThirdSDK getSDK(String name) {
        // First match in config order; null when that SDK was not created.
        for (BaseThirdSDK sdk : getThirdSDKs()) {
            if (sdk.getName().equals(name)) {
                return sdk;
            }
        }
        return null;
    }

    public BaseThirdSDK getSDKByPayType(String payType) {
        // When two SDKs claim the same pay type, the one listed first in alritra_third_sdks wins.
        for (BaseThirdSDK sdk : getThirdSDKs()) {
            if (sdk.servesPayType(payType)) {
                return sdk;
            }
        }
        return null;
    }

    /**
     * Guest login is the one login channel of this build.
     */
    public List<String> getAllLoginTypes() {
        return Collections.singletonList("tyGuest");
    }

    public void initDeviceUniqueId(CountDownLatch latch) {
        // Computes and caches the id before releasing the latch, so a thread waiting on it finds
        // the cached value.
        getDeviceUniqueId();
        latch.countDown();
    }

    /**
     * The ANDROID_ID, else the UUID kept for this device.
     */
    public String getDeviceUniqueId() {
        // Computed once and then reused. A null context skips ANDROID_ID and goes straight to the
        // UUID.
        if (TextUtils.isEmpty(deviceUniqueId)) {
            Context context = SDKWrapper.getInstance().getContext();
            String androidId = context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceUniqueId = TextUtils.isEmpty(androidId) ? CMacAddr2.getins().getUuid() : androidId;
        }
        return deviceUniqueId;
    }

    /**
     * The purpose of an SMS code type, as tracked.
     */
    public String getSMSCodeType(String codeType) {
        // String.valueOf turns null into "null", which falls to default and is returned as "null"
        // instead of throwing.
        switch (String.valueOf(codeType)) {
            case "1":
                return "register";
            case "2":
                return "login";
            case "3":
                return "bind";
            case "4":
                return "change_password";
            default:
                return String.valueOf(codeType);
        }
    }

    public boolean onPluginCreate(Application application) {
        // Always reports true; failures of single SDKs are only logged inside init.
        init(application);
        return true;
    }

    public void onAttachBaseContext(Context base, Application application) {
        SDKLog.i("onAttachBaseContext");
    }

    public void onConfigurationChanged(Configuration config) {
        SDKLog.i("onConfigurationChanged " + config);
    }

    public void onDestory() {
        for (BaseThirdSDK sdk : getThirdSDKs()) {
            sdk.onActivityDestroy();
        }
    }
}
