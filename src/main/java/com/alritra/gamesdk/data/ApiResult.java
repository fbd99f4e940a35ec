package com.alritra.gamesdk.data;

import org.json.JSONObject;

/**
 * Reads a server answer, {"result":{"code":0,"info":"...", ...fields}}. Code 0 is success; any
 * other code, or an answer without a result, is a failure whose info is the message.
 */
public class ApiResult {
    private int code = -1;
    private String info = "";
    private JSONObject data = new JSONObject();

    public ApiResult parse(JSONObject json) {
        JSONObject result = json == null ? null : json.optJSONObject("result");
        if (result == null) {
            info = "bad answer: " + json;
            return this;
        }
        data = result;
        code = result.optInt("code", -1);
        info = result.optString("info");
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean isOk() {
        return code == 0;
    }
}
