/*
 * An immutable record of the init values; the game id and area are read back through the two
 * getters.
 */
package com.elvano.uapm.utils;

/**
 * What init was given; the game type doubles as the game area (0 = cn).
 */
public class InitBean {
    private final String gameId;
    private final int gameArea;

    /**
     * gameType is stored unchanged as gameArea, and the final fields are never reassigned or
     * checked.
     */
    public InitBean(String appId, String gameId, int gameType) {
        this.gameId = gameId;
        this.gameArea = gameType;
    }

    public String getGameId() {
        return gameId;
    }

    public int getGameArea() {
        return gameArea;
    }
}
