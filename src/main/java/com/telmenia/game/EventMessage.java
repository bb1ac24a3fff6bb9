/*
 * Holds one event for the screens: an EventType, an int code and a JSONObject payload, with
 * toString joining all three into one line for logs.
 */
package com.telmenia.game;

import org.json.JSONObject;

/**
 * What GameManager.postEvent sends through EventBus to the screens.
 */
public class EventMessage {
    public EventType type;
    public int code;
    public JSONObject data;

    public EventMessage(EventType type, int code, JSONObject data) {
        this.type = type;
        this.code = code;
        this.data = data;
    }

    @Override
    public String toString() {
        return "type=" + type + ", code=" + code + ", data=" + data;
    }
}
