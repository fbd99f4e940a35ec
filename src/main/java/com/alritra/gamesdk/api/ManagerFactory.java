package com.alritra.gamesdk.api;

/**
 * Handed out by SDKAPI.factory.
 */
public class ManagerFactory {
}
