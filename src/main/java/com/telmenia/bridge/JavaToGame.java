/*
 * Pushes JSON messages to the game through one static listener, which setJavaToGame must register
 * before send is called; until then, send only logs an error.
 */
package com.telmenia.bridge;

import android.util.Log;

import lib.sdk.util.Logger;

import org.json.JSONObject;

public class JavaToGame {

    private static JavaToGameListener javaToGame;

    public static void send(JSONObject data) {
        Logger.log("JavaToGame", data.toString());
        if (javaToGame != null) {
            javaToGame.onMessage(data.toString());
        } else {
            Log.e("JavaToGame", "please call JavaToGame.setJavaToGame() first");
        }
    }

    public static void setJavaToGame(JavaToGameListener javaToGame) {
        JavaToGame.javaToGame = javaToGame;
    }
}
