/*
 * Posts a short toast to the main looper so any thread may call Toast; it is queued, so it may
 * show after the call returns.
 */
package com.alritra.gamesdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * Shows a short toast on the main thread.
 */
public class SDKToast {

    public static void Toast(final String msg) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(SDKWrapper.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
