/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the app's push token, made once
 * from random bytes as a registration would and kept for the process.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {
    private static final FirebaseMessaging ins = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return ins;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return new Task<>(token, null);
    }
}
