package com.alritra.gamesdk.login;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.data.DataManager;

import java.util.HashMap;

/**
 * Asks the server for this device's last login type: 0 with the type, else 1 with the message.
 */
public class GetLastLoginTypeService {

    public void queryDevLastLoginType(final SDKCallBack.GetLastLoginTypeByFingerId callback) {
        DataManager.getInstance().request("login/last_type", new HashMap<String, String>(),
                (code, data, msg) -> callback.callback(code, code == 0 ? data.optString("loginType") : msg));
    }
}
