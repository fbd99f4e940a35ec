/*
 * Keeps the built-in entries filled by init and the game's own entries in two concurrent maps, and
 * merges them into a new map on each read.
 */
package com.alritra.gamesdk.util;

import android.os.Build;

import com.alritra.gamesdk.api.SDKWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's description, with the entries the game added.
 */
public class DeviceInfoUtil {
    private static final Map<String, String> deviceInfo = new ConcurrentHashMap<>();
    private static final Map<String, String> gameInfo = new ConcurrentHashMap<>();

    public static void init() {
        deviceInfo.put("brand", String.valueOf(Build.BRAND));
        deviceInfo.put("model", String.valueOf(Build.MODEL));
        deviceInfo.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        deviceInfo.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        // The emulator flag is read at this moment, so AntiEmulatorUtil.init must run first or
        // "false" is stored.
        deviceInfo.put("emulator", String.valueOf(AntiEmulatorUtil.getInstance().isEmulator()));
        deviceInfo.put("deviceId", SDKWrapper.getInstance().getDeviceId());
    }

    public static void putDeviceInfoByGame(Map<String, String> customInfos) {
        if (customInfos != null) {
            gameInfo.putAll(customInfos);
        }
    }

    public static Map<String, String> getDeviceInfo() {
        // Game entries go in last, so a game key such as "model" replaces the built-in one. Edits
        // to the returned copy reach neither map.
        Map<String, String> all = new HashMap<>(deviceInfo);
        all.putAll(gameInfo);
        return all;
    }
}
