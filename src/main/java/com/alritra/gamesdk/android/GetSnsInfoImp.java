package com.alritra.gamesdk.android;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.login.model.SnsInfo;

/**
 * The hook that takes a channel's auth result while getSnsInfo runs and hands it to the game's
 * listener.
 */
public class GetSnsInfoImp implements SDKCallBack<SnsInfo> {
    private final String snsType;
    private final SDKCallBack<SnsInfo> listener;

    public GetSnsInfoImp(String snsType, SDKCallBack<SnsInfo> listener) {
        this.snsType = snsType;
        this.listener = listener;
    }

    @Override
    public void call(int code, SnsInfo info, String msg) {
        if (info != null && info.type == null) {
            info.type = snsType;
        }
        listener.call(code, info, msg);
    }
}
