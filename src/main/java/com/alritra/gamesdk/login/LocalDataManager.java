package com.alritra.gamesdk.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * The account saved on this device (its token), kept in SharedPreferences for auto login and
 * showLocalAccount.
 */
public class LocalDataManager {
    private static final LocalDataManager ins = new LocalDataManager();

    public static LocalDataManager getIns() {
        return ins;
    }

    private SharedPreferences prefs() {
        return SDKWrapper.getInstance().getContext().getSharedPreferences("alritra_account", Context.MODE_PRIVATE);
    }

    /**
     * Saves the token of the account that logged in last; "" forgets it.
     */
    public void saveToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    /**
     * The token of the last account saved on this device, "" when none is.
     */
    public String getLastToken() {
        return prefs().getString("token", "");
    }

    /**
     * Nothing is held open: the preferences are written as they change.
     */
    public void release() {
    }
}
