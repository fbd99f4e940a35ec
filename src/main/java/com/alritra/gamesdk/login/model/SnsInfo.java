package com.alritra.gamesdk.login.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A channel account's auth result: its type, its ids (the track id among them) and extras.
 */
public class SnsInfo {
    public String type;
    public HashMap<String, String> ids = new HashMap<>();
    public Bundle extras;
}
