package com.alritra.gamesdk.model;

/**
 * What the game tells the SDK of its current game.
 */
public class GameUserInfoParam {
    public String gameId;
}
