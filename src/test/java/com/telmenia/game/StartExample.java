package com.telmenia.game;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android would, agrees to the privacy dialog, lets start-up run
 * to the next screen, then acts as the game script there and prints what the screen shows and
 * what the game was told.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        splash.onClickAgree(null);
        Driver.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        }, 15000);
        Activity screen = Driver.next(splash, ActivityHome.class);
        if (screen == null) screen = Driver.next(splash, ActivityTools.class);
        System.out.println("== screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen == null) return;
        Driver.enterGame(250000000, 3);
        Driver.idle(1000);
        View root = screen.getWindow().getDecorView();
        System.out.println("== shows: " + Driver.texts(root));
        System.out.println("== the game was told:");
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) System.out.println("   " + script);
    }
}
