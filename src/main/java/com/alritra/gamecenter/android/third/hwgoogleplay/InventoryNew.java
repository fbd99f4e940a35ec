package com.alritra.gamecenter.android.third.hwgoogleplay;

/**
 * SP2 in memory: the bought, not yet delivered purchases by purchase token.
 */
public class InventoryNew extends Inventory {
    private static final InventoryNew ins = new InventoryNew();

    public static InventoryNew getInventory() {
        return ins;
    }
}
