/*
 * A mutable bag of public fields: one Login object carries whichever of the login, extend and exit
 * callbacks, channel name, context and extras a request needs, and leaves the rest null.
 */
package com.alritra.gamesdk.event.data;

import android.content.Context;

import com.alritra.gamesdk.api.SDKCallBack;

import java.util.HashMap;

/**
 * Login, extend and exit requests handed on through the EventBus.
 */
public class LoginEventData {

    public static class Login {
        public SDKCallBack.Login login;
        public SDKCallBack.Extend extend;
        public SDKCallBack.Exit exit;
        public String sdkName;
        public Context context;
        public HashMap<String, String> extras;
        public String thirdExtendInfo;
    }
}
