package com.alritra.gamesdk.pay;

/**
 * Set by a game that delivers purchases itself: it gets the purchase and confirms delivery.
 */
public interface LocalDeliverListener {

    void notifyDeliver(String json, VerifyCallback callback);

    interface VerifyCallback {
        void onConfirm();
    }
}
