/*
 * Sends GET requests and JSON POST requests through one shared OkHttpClient, each on a new thread
 * that blocks on the call. The status and body are then posted to the main looper for the
 * callback. Each request posts one callback, whether the call succeeded or threw.
 */
package lib.sdk.util;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests run on their own thread; the answer comes back on the main thread, so callers may
 * change views in it. The code is the HTTP status, or 102 when no answer came.
 */
public class HttpClient {

    public interface HttpCallback {
        void onResponse(int code, String body);
    }

    /**
     * One client for every call, so OkHttp can pool connections and threads across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void get(String url, HttpCallback callback) {
        send(url, null, callback);
    }

    public static void post(String url, String json, HttpCallback callback) {
        send(url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json), callback);
    }

    private static void send(final String url, final RequestBody body, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults hold when execute throws. If the status arrived but reading the
                // body failed, the real status is kept and the body is empty.
                int code = 102;
                String text = "";
                try {
                    Request.Builder builder = new Request.Builder().url(url);
                    if (body != null) builder.post(body);
                    Response response = client.newCall(builder.build()).execute();
                    code = response.code();
                    // string() reads the whole body and closes it, so the response needs no
                    // separate close.
                    text = response.body().string();
                } catch (Exception e) {
                    Logger.warn("HttpClient", "请求失败" + e.getMessage());
                }
                // Final copies, because the anonymous Runnable can only capture final locals.
                final int c = code;
                final String t = text;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(c, t);
                    }
                });
            }
        }).start();
    }
}
