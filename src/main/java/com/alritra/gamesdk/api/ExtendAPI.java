package com.alritra.gamesdk.api;

/**
 * Extension entry point handed out by SDKAPI.getExtendAPI.
 */
public interface ExtendAPI {
}
