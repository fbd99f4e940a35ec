package com.alritra.gamesdk.login;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Tells the game whether the logged-in user is new. (Placeholder: the login issue gives it its
 * behaviour.)
 */
public class UserRegisterManager {

    public static void checkUserIsRegister(SDKCallBack.UserRegisterListener listener) {
    }
}
