package com.alritra.gamesdk.login;

/**
 * The accounts saved on this device. (Placeholder: the login issue gives it its behaviour.)
 */
public class LocalDataManager {
    private static final LocalDataManager ins = new LocalDataManager();

    public static LocalDataManager getIns() {
        return ins;
    }

    /**
     * The token of the last account saved on this device, "" when none is.
     */
    public String getLastToken() {
        return "";
    }

    public void release() {
    }
}
