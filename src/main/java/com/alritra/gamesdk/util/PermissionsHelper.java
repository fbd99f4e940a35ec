package com.alritra.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones.
 */
public class PermissionsHelper {

    /**
     * True when every permission is granted. Otherwise the missing ones are requested with
     * requestCode (the message shown first when there is one) and false is answered; the result
     * comes back through the activity's onRequestPermissionsResult.
     */
    public static boolean checkAndRequestPermissions(Context context, String[] permissions, String message, int requestCode) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (!TextUtils.isEmpty(message)) {
                SDKToast.Toast(message);
            }
            act.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
        return false;
    }
}
