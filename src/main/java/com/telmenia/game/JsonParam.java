/*
 * Extends JSONObject so that JSON errors from put are printed instead of thrown, both for the
 * single pair given at construction and in putSafe.
 */
package com.telmenia.game;

import org.json.JSONObject;

public class JsonParam extends JSONObject {
    public JsonParam(String objName, Object obj) {
        try {
            put(objName, obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void putSafe(String key, Object obj) {
        try {
            put(key, obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
