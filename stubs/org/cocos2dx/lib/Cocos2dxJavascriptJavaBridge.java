// Stand-in for the Cocos2d-x script engine: it logs each script and keeps it for reading.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /** Every script the game was told to run, oldest first, for the start example and tests. */
    public static final List<String> scripts = new ArrayList<String>();

    public static void evalString(String script) {
        Log.i("Cocos2dxJsBridge", script);
        scripts.add(script);
    }
}
