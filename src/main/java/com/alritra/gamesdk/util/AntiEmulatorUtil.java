/*
 * Decides once, in init, whether the build fingerprint, model or hardware carry emulator markers,
 * and caches the result. isEmulator reads that flag, which is false until init runs.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.os.Build;

/**
 * Tells whether the game runs on an emulator, from the build's fingerprint, model and hardware.
 */
public class AntiEmulatorUtil {
    private static final AntiEmulatorUtil ins = new AntiEmulatorUtil();
    private boolean emulator;

    public static AntiEmulatorUtil getInstance() {
        return ins;
    }

    public void init(Activity act) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        // String.valueOf turns a null build field into "null", so these checks never throw.
        emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || String.valueOf(Build.MODEL).contains("Emulator")
                || String.valueOf(Build.HARDWARE).contains("goldfish")
                || String.valueOf(Build.HARDWARE).contains("ranchu");
    }

    public boolean isEmulator() {
        return emulator;
    }
}
