/*
 * Answers the freshest cached fix among the enabled location providers as JSON. Nothing asks for a
 * new fix, so a device with no cached location answers 1.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;

import org.json.JSONObject;

/**
 * The device's location.
 */
public class AlriTraLocation {

    /**
     * Answers 0 with the newest last known location of the enabled providers as JSON
     * (latitude, longitude, accuracy, time, provider), or 1 when there is none.
     */
    public static void getLocation(SDKCallBack.Base1 callback) {
        LocationManager lm = (LocationManager) SDKWrapper.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // The newest fix by getTime wins, whatever its accuracy: GPS at time 1000 and network
            // at 2000 give the network fix. On a tie the provider listed first stays.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null) {
                callback.callback(1, "no location");
                return;
            }
            JSONObject json = new JSONObject();
            json.put("latitude", best.getLatitude());
            json.put("longitude", best.getLongitude());
            json.put("accuracy", best.getAccuracy());
            json.put("time", best.getTime());
            json.put("provider", best.getProvider());
            callback.callback(0, json.toString());
        } catch (Exception e) {
            callback.callback(1, String.valueOf(e.getMessage()));
        }
    }
}
