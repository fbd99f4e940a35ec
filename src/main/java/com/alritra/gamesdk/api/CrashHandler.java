/*
 * Installs itself as the process's default uncaught-exception handler, remembering the handler it
 * replaced. After logging the crash and tracking it as sdk_c_crash, it passes the exception on to
 * that earlier handler.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.SDKLog;

/**
 * Records an uncaught exception (log and tracking event), then hands it on to the handler that
 * was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler ins = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler get() {
        return ins;
    }

    public void init() {
        // The identity check keeps a repeated init from storing this handler as previous, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        SDKLog.e("crash in " + t.getName() + ": " + e);
        GASDKMnanger.getGASDK().track("sdk_c_crash", SDKParamsBuilder.newInstance()
                .append("sdk_error_msg", String.valueOf(e)));
        // With no earlier handler, nothing further runs after tracking.
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
