package com.alritra.gamesdk.login;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Push token. (Placeholder: the service issue gives it its behaviour.)
 */
public class FcmUtil {

    public static void registerFcmListener(SDKCallBack<String> listener) {
    }
}
