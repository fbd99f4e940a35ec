package com.alritra.gamesdk.api;

/**
 * The game's login listener; AlriTra maps the SDK's login codes onto it.
 */
public interface TYLoginListener {
    void onSuccess(int code, String msg);

    void onFailure(int code, String msg);

    void onExtend(int code, String msg);

    void onBack();
}
