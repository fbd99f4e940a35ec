package com.alritra.gamesdk.util;

/**
 * User pictures. (Placeholder: the service issue gives it its behaviour.)
 */
public class CUserInfo {

    public interface IUploadHeadOb {
        void onUploadSucc(String msg);

        void onUploadFail(int code, String msg);
    }

    public static void uploadLifePic(String param, IUploadHeadOb ob) {
    }
}
