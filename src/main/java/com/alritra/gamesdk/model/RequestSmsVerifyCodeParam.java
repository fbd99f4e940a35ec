/*
 * Immutable holder of the mobile, the code type and the activity for an SMS verification-code
 * request; all three are fixed at construction and only read afterwards.
 */
package com.alritra.gamesdk.model;

import android.app.Activity;

/**
 * The parameters of SDKAPI.requestSmsVerifyCode(RequestSmsVerifyCodeParam, ...).
 */
public class RequestSmsVerifyCodeParam {
    private final String mobile;
    private final String type;
    private final Activity activity;

    public RequestSmsVerifyCodeParam(String mobile, String type, Activity activity) {
        this.mobile = mobile;
        this.type = type;
        this.activity = activity;
    }

    public String getMobile() {
        return mobile;
    }

    public String getType() {
        return type;
    }

    public Activity getActivity() {
        return activity;
    }
}
