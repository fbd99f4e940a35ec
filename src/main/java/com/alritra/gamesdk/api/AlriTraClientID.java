package com.alritra.gamesdk.api;

/**
 * The client id the game passed to AlriTra.init.
 */
public class AlriTraClientID {
    private final String clientId;

    public AlriTraClientID(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String toString() {
        return clientId;
    }
}
