/*
 * Holds one eagerly created analytics tracker and one manager, so getGASDK can be used before init
 * is called; init itself only writes a log line.
 */
package com.alritra.gamesdk.log.gasdk;

import com.barton.log.GASDK;

import com.alritra.gamesdk.util.SDKLog;

/**
 * Owns the analytics tracker. getGASDK works before init.
 */
public class GASDKMnanger {
    private static final GASDKMnanger ins = new GASDKMnanger();
    private static final GASDK gasdk = new GASDK();

    public static GASDKMnanger getInstance() {
        return ins;
    }

    public static GASDK getGASDK() {
        return gasdk;
    }

    public void init() {
        SDKLog.i("GASDK init");
    }
}
