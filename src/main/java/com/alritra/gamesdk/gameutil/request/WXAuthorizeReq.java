package com.alritra.gamesdk.gameutil.request;

import com.alritra.gamesdk.api.SDKCallBack;

import org.json.JSONObject;

/**
 * Exchanges a WeChat auth code; the answer goes to callback.
 */
public class WXAuthorizeReq {
    public String code;
    public SDKCallBack<JSONObject> callback;
}
