package com.telmenia.bridge;

/**
 * What the host activity registers with JavaToGame to hand each message on to the game.
 */
public interface JavaToGameListener {
    void onMessage(String message);
}
