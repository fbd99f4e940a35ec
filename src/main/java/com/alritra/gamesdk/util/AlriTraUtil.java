package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Push permission check, and the DES encoding of the purchase cache kept in SharedPreferences
 * (keyed by the app's package, so one app cannot read another's cache).
 */
public class AlriTraUtil {
    private static SDKCallBack.Cpp pendingPushCheck;

    /**
     * Answers 0 with "true" when notifications are on. When they are off, the app's notification
     * settings open and the answer, 0 or 1 with "false", follows when the game resumes.
     */
    public static void checkPushPre(SDKCallBack.Cpp listener) {
        if (notificationsEnabled()) {
            listener.callback(0, "true");
            return;
        }
        Activity act = SDKWrapper.getInstance().getAct();
        if (act == null) {
            listener.callback(1, "false");
            return;
        }
        pendingPushCheck = listener;
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName());
        act.startActivity(intent);
    }

    public static void onResume() {
        SDKCallBack.Cpp listener = pendingPushCheck;
        pendingPushCheck = null;
        if (listener != null) {
            boolean enabled = notificationsEnabled();
            listener.callback(enabled ? 0 : 1, String.valueOf(enabled));
        }
    }

    private static boolean notificationsEnabled() {
        NotificationManager nm = (NotificationManager) SDKWrapper.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }

    public static String desEncodeString(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, desKey());
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            SDKLog.e("desEncodeString: " + e.getMessage());
            return "";
        }
    }

    /**
     * "" when the text is empty or not an encoding of this app's.
     */
    public static String desDecodeString(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, desKey());
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            SDKLog.e("desDecodeString: " + e.getMessage());
            return "";
        }
    }

    private static SecretKeySpec desKey() throws Exception {
        String pkg = SDKWrapper.getInstance().getContext().getPackageName();
        byte[] digest = MessageDigest.getInstance("MD5").digest(pkg.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 8), "DES");
    }
}
