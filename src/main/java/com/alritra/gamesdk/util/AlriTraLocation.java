package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * The device's location. (Placeholder: the service issue gives it its behaviour.)
 */
public class AlriTraLocation {

    public static void getLocation(SDKCallBack.Base1 callback) {
    }
}
