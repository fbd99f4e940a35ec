package com.alritra.gamesdk.config;

/**
 * The platform handle returned by AlriTra.getPf.
 */
public class Platform {
    private static final Platform ins = new Platform();

    public static Platform getIns() {
        return ins;
    }
}
