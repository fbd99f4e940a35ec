/*
 * Keeps one map of cached purchases for the process, reached through the static getInventory
 * singleton. Callers add, look up and remove entries by key, and getOneOfPurchase turns one entry
 * into Gson JSON.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * SP1 in memory: the cached orders by Google product id.
 */
public class Inventory {
    /**
     * Created eagerly when the class loads; InventoryNew keeps a separate instance of its own.
     */
    private static final Inventory ins = new Inventory();
    /**
     * A plain HashMap with no locking. setmPurchaseMap swaps in the caller's own map object, so
     * later adds and removes go to that map.
     */
    private Map<String, CachePurchase> mPurchaseMap = new HashMap<>();

    public static Inventory getInventory() {
        return ins;
    }

    public Map<String, CachePurchase> getmPurchaseMap() {
        return mPurchaseMap;
    }

    public void setmPurchaseMap(Map<String, CachePurchase> purchaseMap) {
        mPurchaseMap = purchaseMap;
    }

    public CachePurchase getPurchase(String key) {
        return mPurchaseMap.get(key);
    }

    public void addPurchase(String key, CachePurchase purchase) {
        mPurchaseMap.put(key, purchase);
    }

    public void removePurchase(String key) {
        mPurchaseMap.remove(key);
    }

    /**
     * The entry as JSON, "" when there is none.
     */
    public String getOneOfPurchase(String key) {
        CachePurchase purchase = getPurchase(key);
        // A new Gson is built on each call, and a missing key gives "" rather than the text
        // "null".
        return purchase == null ? "" : new Gson().toJson(purchase);
    }
}
