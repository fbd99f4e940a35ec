package com.alritra.gamesdk.gameutil;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * User info, avatar, report and service page jobs. (Placeholder: the service issue gives it its
 * behaviour.)
 */
public class GameUtil {
    private static final GameUtil ins = new GameUtil();

    public static GameUtil getIns() {
        return ins;
    }

    public void setUserInfo(String nickName, String trueName, String address, String idNumber, String contactTel,
                            String sex, String platform, SDKCallBack.UserInfo callback) {
    }

    public void getUserInfo(SDKCallBack.UserInfo callback) {
    }

    public void upLoadNativeHead(String path, SDKCallBack.UserInfo callback) {
    }

    public void upLoadPreHead(String headId, SDKCallBack.UserInfo callback) {
    }

    public void reportUser(String userId, String reportType, SDKCallBack.UserInfo callback) {
    }

    public void showService(String url, SDKCallBack.UserInfo callback) {
    }
}
