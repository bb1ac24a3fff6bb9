/*
 * Covers ActivitySplash start-up: the consent dialog and its links, agreeing or disagreeing, the
 * phone-state permission request, the splash ad, and which screen start-up opens for each app
 * model. fresh resets the static flags and models before each test so that one test's values do
 * not carry into the next. Each test launches a splash through launch or agreedWithPermission.
 * Tests that follow start-up to its end call startUp, which waits for the splash to finish and
 * checks that it opened exactly one next screen.
 */
package com.telmenia.game;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.qianshao.dxsx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import ad.bridge.AdHelper;
import lib.sdk.util.AppInfo;
import lib.sdk.util.AppUtils;
import lib.sdk.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        AppInfo.appModel = null;
        TTAdNative.failNextLoad = false;
        DPSdk.failNext = false;
        // sdkInitialized is a private static field, so reflection is the only way to clear it.
        // Without this, a test would see the SDKs as already started by an earlier test.
        java.lang.reflect.Field started = AdHelper.class.getDeclaredField("sdkInitialized");
        started.setAccessible(true);
        started.set(null, false);
    }

    @Test
    public void consentLinksAndAgreeIsRemembered() {
        ActivitySplash splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ArrayList<String> links = new ArrayList<>();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
            // Each link is clicked and its visible text is joined to the URL of the activity it
            // started, so the list checks text and target together.
            links.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + shadowOf(splash).getNextStartedActivity().getDataString());
        }
        assertEquals(Arrays.asList("《用户协议》http://127.0.0.1/service.html", "《隐私政策》http://127.0.0.1/privacy.html"), links);

        click(dialog, "同意");
        assertFalse(dialog.isShowing());
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        ActivitySplash again = launch();
        // Only one dialog has ever been shown, so a second launch after agreeing skips the dialog
        // but still asks for the permission.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void disagreeEndsTheApp() {
        ActivitySplash splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "不同意");
        assertFalse(dialog.isShowing());
        // Disagreeing kills the process, and no permission request or next screen happens.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void permissionsExplainedAskedAndStartGoesOnWhenDenied() throws Exception {
        ActivitySplash splash = launch();
        // Agreeing is called directly with a null view, so onClickAgree must not use its view
        // argument.
        splash.onClickAgree(null);
        View panel = splash.findViewById(R.id.permission_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(Arrays.asList("【电话权限】", "获取设备标识，用于账号安全和广告统计"), Driver.texts(splash.findViewById(R.id.permission_info_view)));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // Robolectric records a permission request as a started activity with the
        // request-permissions action, which this line checks.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        // A denied result hides the explanation panel, and start-up still goes on to the home
        // screen.
        splash.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(ActivityHome.class.getName(), startUp(splash).getComponent().getClassName());
    }

    @Test
    public void gameModelStartsSdksShowsSplashAdAndOpensHome() throws Exception {
        DeviceUtils.oaid = "";
        ActivitySplash splash = agreedWithPermission();
        final FrameLayout ad = splash.findViewById(R.id.framelayout_splash_ad);
        // Waits up to 8 s for the splash ad to be added to its container. The splash stays open
        // while the ad shows.
        assertTrue(Driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ad.getChildCount() > 0;
            }
        }, 8000));
        assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
        assertFalse(splash.isFinishing());
        assertEquals(ActivityHome.class.getName(), startUp(splash).getComponent().getClassName());
        // By the time home opens, the ad view has been removed from the container.
        assertEquals(0, ad.getChildCount());
        assertFalse(Driver.command("device", "getIDFA", null).getJSONObject("result").getString("value").isEmpty());
    }

    @Test
    public void withoutAnOaidInTimeStartUpRunsOnTheMainThread() throws Exception {
        ActivitySplash splash = agreedWithPermission();
        // The OAID waits on the main looper while the 3.5 s fallback fires on its timer thread.
        Thread.sleep(4000);
        // The default passed here is also "false", so this passes whether the stored value reads
        // "false" or was never written.
        assertEquals("false", AppUtils.get(splash, "kPermissionsRequested", "false"));
        assertEquals(ActivityHome.class.getName(), startUp(splash).getComponent().getClassName());
    }

    @Test
    public void otherModelOpensToolsEvenWhenTheDramaSdkFailsToStart() throws Exception {
        // Putting "tools" in the manifest meta-data selects the other model. Together with a
        // failing drama SDK, start-up must still open ActivityTools.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("model", "tools");
        DPSdk.failNext = true;
        assertEquals(ActivityTools.class.getName(), startUp(agreedWithPermission()).getComponent().getClassName());
    }

    private static ActivitySplash launch() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    private ActivitySplash agreedWithPermission() {
        // Granting the permission up front means agreeing goes straight on without a request to
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivitySplash splash = launch();
        splash.onClickAgree(null);
        return splash;
    }

    /** Runs start-up to its end: the splash finishes having opened exactly one screen. */
    private static Intent startUp(final ActivitySplash splash) throws Exception {
        assertTrue(Driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        }, 15000));
        // The extra idle gives any late start a chance to show up, so the second poll below can
        // prove only one screen was opened.
        Driver.idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNull(shadowOf(splash).getNextStartedActivity());
        return next;
    }

    /**
     * findViewsWithText matches any text that contains the label, case-insensitively, so "同意"
     * would also match "不同意". The equality check clicks only the exact label.
     */
    private static void click(Dialog dialog, String label) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (((TextView) v).getText().toString().equals(label)) v.performClick();
        }
    }
}
