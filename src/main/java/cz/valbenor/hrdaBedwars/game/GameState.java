package cz.valbenor.hrdaBedwars.game;

/**
 * Joins are accepted only in LOBBY and STARTING.
 */
public enum GameState {
    LOBBY,      // čeká se na hráče
    STARTING,   // odpočet
    INGAME,     // hra běží
    ENDING      // hra končí
}
