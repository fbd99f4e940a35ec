package com.alritra.gamesdk.login;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Asks the server for this device's last login type. (Placeholder: the login issue gives it its
 * behaviour.)
 */
public class GetLastLoginTypeService {

    public void queryDevLastLoginType(SDKCallBack.GetLastLoginTypeByFingerId callback) {
    }
}
