package com.alritra.gamesdk.login;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.login.model.data.LoginInfo;

/**
 * Tells the game, on each login, whether the logged-in user is new: code 0, msg "true" or
 * "false".
 */
public class UserRegisterManager {
    private static volatile SDKCallBack.UserRegisterListener listener;

    static {
        EventBus.subscribe("LOGIN_SUCCESS_DATA", new EventHandler<LoginInfo>() {
            @Override
            public void call(LoginInfo info) {
                if (listener != null) {
                    listener.callback(0, String.valueOf(info.isNew));
                }
            }
        });
    }

    public static void checkUserIsRegister(SDKCallBack.UserRegisterListener isRegisterListener) {
        listener = isRegisterListener;
    }
}
