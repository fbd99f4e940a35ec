package com.alritra.gamesdk.login;

import com.alritra.gamesdk.api.SDKCallBack;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push token.
 */
public class FcmUtil {

    /**
     * The listener hears 0 with the FCM token, or 1 with the failure.
     */
    public static void registerFcmListener(final SDKCallBack<String> listener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.call(0, task.getResult(), "");
            } else {
                listener.call(1, null, String.valueOf(task.getException()));
            }
        });
    }
}
