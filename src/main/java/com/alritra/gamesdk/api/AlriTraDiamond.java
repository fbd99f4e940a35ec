package com.alritra.gamesdk.api;

/**
 * The diamond service handle returned by AlriTra.getDiamond.
 */
public class AlriTraDiamond {
    private static final AlriTraDiamond ins = new AlriTraDiamond();

    public static AlriTraDiamond getIns() {
        return ins;
    }
}
