package com.alritra.gamesdk.api;

import com.alritra.gamesdk.login.model.SnsInfo;

/**
 * Holds the callbacks the game registered: the current login listener, the pay callback, the
 * user action and WeChat callbacks, and the hook that takes a channel's auth result while
 * getSnsInfo runs.
 */
public class SDKCallBacks {
    private static final SDKCallBacks ins = new SDKCallBacks();

    private SDKCallBack.Login loginListener;
    private SDKCallBack.Pay payCallback;
    private SDKCallBack.UserAction userAction;
    private SDKCallBack.Weixin weixin;
    private SDKCallBack<SnsInfo> snsCallbackHook;

    public static SDKCallBacks getIns() {
        return ins;
    }

    /**
     * The latest listener replaces the one before it.
     */
    public void addLoginListener(SDKCallBack.Login listener) {
        loginListener = listener;
    }

    public SDKCallBack.Login getLoginListener() {
        return loginListener;
    }

    public void setPayCallback(SDKCallBack.Pay pay) {
        payCallback = pay;
    }

    public SDKCallBack.Pay getPayCallBack() {
        return payCallback;
    }

    public void setUserAction(SDKCallBack.UserAction action) {
        userAction = action;
    }

    public SDKCallBack.UserAction getUserAction() {
        return userAction;
    }

    public void setWeixin(SDKCallBack.Weixin callback) {
        weixin = callback;
    }

    public SDKCallBack.Weixin getWeixin() {
        return weixin;
    }

    public void setSnsCallbackHook(SDKCallBack<SnsInfo> hook) {
        snsCallbackHook = hook;
    }

    public SDKCallBack<SnsInfo> getSnsCallbackHook() {
        return snsCallbackHook;
    }
}
