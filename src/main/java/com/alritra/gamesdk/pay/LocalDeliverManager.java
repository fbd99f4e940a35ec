/*
 * Keeps the game's LocalDeliverListener in one eager instance; getListener returns null until
 * setLocalDeliverListener has been called, and each call replaces the previous listener.
 */
package com.alritra.gamesdk.pay;

/**
 * Holds the game's LocalDeliverListener.
 */
public class LocalDeliverManager {
    private static final LocalDeliverManager ins = new LocalDeliverManager();
    private LocalDeliverListener listener;

    public static LocalDeliverManager getIns() {
        return ins;
    }

    public void setLocalDeliverListener(LocalDeliverListener listener) {
        this.listener = listener;
    }

    public LocalDeliverListener getListener() {
        return listener;
    }
}
