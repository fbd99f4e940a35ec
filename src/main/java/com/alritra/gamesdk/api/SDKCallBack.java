package com.alritra.gamesdk.api;

/**
 * Result callback of the SDK: code 0 is success, anything else a failure described by msg.
 * The nested interfaces are the callback kinds the public API hands out.
 */
public interface SDKCallBack<T> {

    void call(int code, T data, String msg);

    interface Login {
        void callback(int code, String msg);
    }

    interface Pay {
        void callback(int code, String msg);
    }

    interface Extend {
        void callback(int code, String msg);
    }

    interface Base1 {
        void callback(int code, String msg);
    }

    interface UserInfo {
        void callback(int code, String msg);
    }

    interface Exit {
        void callback(int code);
    }

    interface UserAction {
        void callback(int msg);
    }

    interface Weixin {
        void callback(int msg);
    }

    interface Cpp {
        void callback(int code, String msg);
    }

    interface DeviceInfo {
        void callback(int code, String msg);
    }

    interface FingerPointInfo {
        void callback(int code, String msg);
    }

    interface GetLastLoginTypeByFingerId {
        void callback(int code, String msg);
    }

    interface LiveDetectInfo {
        void callback(int code, String msg);
    }

    interface UserRegisterListener {
        void callback(int code, String msg);
    }
}
