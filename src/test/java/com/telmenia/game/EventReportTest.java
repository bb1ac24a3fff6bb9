package com.telmenia.game;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.qianshao.dxsx.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest {
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;\\d+;";

    private static void logUrl(String url) throws Exception {
        Driver.command("auth", "setLogUrl", new JSONObject().put("logUrl", url));
    }

    @Test
    public void linesGoToTheLogUrlOnlyOnceSet() throws Exception {
        final BlockingQueue<JSONObject> posts = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    posts.add(new JSONObject(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next()));
                } catch (Exception e) {
                    posts.add(new JSONObject());
                }
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        try {
            Driver.adsReady();
            ActivityHome home = Driver.home(0, 0);
            logUrl("");
            ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
            View video = home.findViewById(R.id.cwd_btn_video1);
            video.performClick();
            Driver.idle(2500);
            assertNull(posts.poll(500, TimeUnit.MILLISECONDS));

            logUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/log");
            Driver.command("auth", "setUid", new JSONObject().put("uid", 77));
            Driver.command("auth", "setVersion", new JSONObject().put("version", "2.5"));
            video.performClick();
            TTAdNative.failNextLoad = true;
            Driver.idle(2500);
            List<String> lines = new ArrayList<>();
            JSONObject post;
            while (lines.size() < 5 && (post = posts.poll(5, TimeUnit.SECONDS)) != null) {
                assertEquals(77, post.optInt("uid"));
                assertEquals("2.5", post.optString("ver"));
                assertEquals(1, post.getJSONArray("logs").length());
                lines.add(post.getJSONArray("logs").getString(0));
            }
            String[] expected = {
                    "2002;1002;1",
                    "2004;1002;1;12;;100;\\d+;\\d+;local;[^;]*;",
                    "2008;1002;1;12;;;\\d+;\\d+;;;",
                    "2003;1002;1;12;;;\\d+;\\d+;;;",
                    "2005;1002;1;12;Video LoadFail\\(20001\\);;\\d+;\\d+;;;"};
            for (String line : expected) {
                boolean found = false;
                for (String l : lines) found |= l.matches(TIME + line);
                assertTrue(line + " in " + lines, found);
            }
            assertNull(posts.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            logUrl("");
            server.stop(0);
        }
    }
}
