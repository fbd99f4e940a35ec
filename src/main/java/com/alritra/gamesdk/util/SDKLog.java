/*
 * Routes every level to android.util.Log under one fixed tag; String.valueOf logs a null message
 * as "null".
 */
package com.alritra.gamesdk.util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class SDKLog {
    private static final String TAG = "AlriTraSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * The caller's tag goes in front of the message, not in place of the log tag.
     */
    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
