package com.alritra.gamesdk.login.model.data;

/**
 * The logged-in user, as published with LOGIN_SUCCESS_DATA.
 */
public class LoginInfo {
    public String userId;
    public String token;
    public String authCode;
    public String loginType;
    public boolean isNew;
}
