package com.alritra.gamesdk.gameutil.request;

import com.alritra.gamesdk.api.SDKCallBack;

import org.json.JSONObject;

/**
 * Exchanges the code WeChat gave for the state of getWXAuthInfo; the answer goes to callback.
 */
public class WXAuthorizeReq {
    public String code;
    public String state;
    public SDKCallBack<JSONObject> callback;
}
