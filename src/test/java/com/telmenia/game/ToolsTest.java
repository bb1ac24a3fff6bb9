/*
 * Covers the tools-model screen: the science list and its detail page, the picture tab, the
 * settings links, and the feedback form sending to a local HTTP server. setUp builds
 * ActivityTools, sets uid 42 through the auth command and enters the game with zero values, so
 * settings can show the id. tab switches bottom tabs and idles. opened returns the URL of the
 * activity started by a click.
 */
package com.telmenia.game;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.qianshao.dxsx.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private ActivityTools tools;

    @Before
    public void setUp() throws Exception {
        tools = Robolectric.buildActivity(ActivityTools.class).setup().get();
        Driver.idle(500);
        // The uid set here appears in settings zero-padded to six digits: 42 becomes
        // "用户ID:000042".
        Driver.command("auth", "setUid", new JSONObject().put("uid", 42));
        Driver.enterGame(0, 0);
    }

    private void tab(int id) {
        tools.findViewById(id).performClick();
        Driver.idle(300);
    }

    private String opened(int id) {
        tools.findViewById(id).performClick();
        return shadowOf(tools).getNextStartedActivity().getDataString();
    }

    @Test
    public void toolsMode() throws Exception {
        assertTrue(Driver.texts(tools.getWindow().getDecorView()).containsAll(Arrays.asList("科普", "图片", "设置")));
        ListView science = tools.findViewById(R.id.tools_main_list_view);
        assertEquals(7, science.getCount());
        // Position 2 is the third list item, and its detail page shows the matching picture
        // app_science_03.
        science.performItemClick(null, 2, 2);
        Intent intent = shadowOf(tools).getNextStartedActivity();
        assertEquals(ActivityScience.class.getName(), intent.getComponent().getClassName());
        ActivityScience page = Robolectric.buildActivity(ActivityScience.class, intent).setup().get();
        ImageView picture = page.findViewById(R.id.science_img);
        assertEquals(R.drawable.app_science_03, shadowOf(picture.getDrawable()).getCreatedFromResId());

        tab(R.id.tools_tab_2);
        assertEquals(6, ((ViewPager) tools.findViewById(R.id.vp_main_viewpager)).getAdapter().getCount());

        tab(R.id.tools_tab_3);
        List<String> settings = Driver.texts(tools.findViewById(R.id.tools_framelayout));
        assertTrue(settings.containsAll(Arrays.asList("用户ID:000042", "1.0.0.1.1")));
        assertEquals("http://127.0.0.1/service.html", opened(R.id.tools_setting_item1));
        assertEquals("http://127.0.0.1/privacy.html", opened(R.id.tools_setting_item3));
        tools.findViewById(R.id.tools_setting_item2).performClick();
        assertNotNull(Driver.next(tools, ActivityFeedback.class));
    }

    @Test
    public void feedback() throws Exception {
        tab(R.id.tools_tab_3);
        tools.findViewById(R.id.tools_setting_item2).performClick();
        ActivityFeedback page = Driver.next(tools, ActivityFeedback.class);
        int selected = page.getResources().getColor(R.color.color_type_selected);
        int[] types = {R.id.setting_type_01, R.id.setting_type_02, R.id.setting_type_03};
        page.findViewById(types[1]).performClick();
        for (int i = 0; i < types.length; i++) {
            // Only the chosen type, at index 1, has the selected background colour. The other two
            // do not.
            assertEquals(i == 1, ((ColorDrawable) page.findViewById(types[i]).getBackground()).getColor() == selected);
        }

        EditText input = page.findViewById(R.id.feedback_txt_input);
        EditText phone = page.findViewById(R.id.feedback_txt_phone);
        final Button submit = page.findViewById(R.id.feedback_btn_summit);
        // A whitespace-only message sends nothing: the button stays enabled and no toast appears.
        input.setText("  ");
        submit.performClick();
        assertTrue(submit.isEnabled());
        assertNull(Driver.toast());

        input.setText("画面 卡顿");
        phone.setText("13800000000");
        // The one-element array lets the anonymous handler read the status the loop sets for each
        // round.
        final int[] status = {500};
        // Port 0 asks the system for any free port, which is then read back to build the feedback
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // A length of -1 sends the status with no response body.
                ex.sendResponseHeaders(status[0], -1);
                ex.close();
            }
        });
        server.start();
        shadowOf(page.getPackageManager()).getInternalMutablePackageInfo(page.getPackageName()).applicationInfo
                .metaData.putString("feedbackUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            for (int answer : new int[]{500, 200}) {
                status[0] = answer;
                submit.performClick();
                // The button is disabled while a submission is in flight and enabled again when it
                // completes, which is what the wait watches for.
                assertFalse(submit.isEnabled());
                assertTrue(Driver.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return submit.isEnabled();
                    }
                }, 10000));
                // A 500 reply shows the failure toast and keeps both fields, so the same text is
                // sent again with 200.
                if (answer == 500) {
                    assertEquals("提交失败，请稍后再试", Driver.toast());
                    assertEquals("画面 卡顿13800000000", input.getText().toString() + phone.getText());
                }
            }
        } finally {
            // The server is stopped even if an assertion fails, so its port and thread do not
            // outlive the test.
            server.stop(0);
        }
        // After the 200 reply, both fields are cleared and the success toast is shown.
        assertEquals("", input.getText().toString() + phone.getText());
        assertEquals("提交成功", Driver.toast());
    }
}
