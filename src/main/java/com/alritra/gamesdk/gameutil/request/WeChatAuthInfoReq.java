package com.alritra.gamesdk.gameutil.request;

import com.alritra.gamesdk.api.SDKCallBack;

import org.json.JSONObject;

/**
 * Asks for the WeChat auth info; the answer goes to callback.
 */
public class WeChatAuthInfoReq {
    public SDKCallBack<JSONObject> callback;
}
