package com.alritra.gamesdk.api;

/**
 * A plain result callback, used by AlriTra.reportLBS.
 */
public interface AlritraCallback {
    void onComplete(int code, String msg);
}
