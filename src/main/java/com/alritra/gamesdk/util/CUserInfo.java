package com.alritra.gamesdk.util;

import com.alritra.gamesdk.gameutil.GameUtil;

/**
 * User pictures.
 */
public class CUserInfo {

    public interface IUploadHeadOb {
        void onUploadSucc(String msg);

        void onUploadFail(int code, String msg);
    }

    /**
     * Uploads the local image file at param as the user's life picture.
     */
    public static void uploadLifePic(String param, final IUploadHeadOb ob) {
        GameUtil.getIns().uploadImage("user/life_pic", param, (code, msg) -> {
            if (code == 0) {
                ob.onUploadSucc(msg);
            } else {
                ob.onUploadFail(code, msg);
            }
        });
    }
}
