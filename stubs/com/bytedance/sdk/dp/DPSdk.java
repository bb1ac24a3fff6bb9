// Stand-in for the short-drama content SDK: serves the small catalog in dramas.json beside this
// class, keeps the watch history in SharedPreferences and plays episodes in a plain timed player.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drama lists here come from a bundled dramas.json and a SharedPreferences history rather than the
 * real service's network catalog, and an episode is a timed fragment showing only its title, with
 * no video. Every answer is posted to the main thread. The catalog stays null until start
 * succeeds, and requests made before then get an error.
 */
public class DPSdk implements IDPWidgetFactory {
    /** How long one episode plays, kept short for tests. */
    public static final long PLAY_MS = 2000;
    /** Test hook: the next start or drama request fails once, as it would without a network. */
    public static boolean failNext;

    private static final DPSdk FACTORY = new DPSdk();
    private static Context context;
    private static List<DPDrama> catalog;

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String msg);
    }

    // The settings file holds the real service's credentials; the stand-in needs none.
    public static void init(Context ctx, String settingsFile, DPSdkConfig config) {
        context = ctx;
    }

    public static void start(final StartListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (takeFail()) {
                    listener.onStartComplete(false, "network error");
                    return;
                }
                List<DPDrama> dramas = new ArrayList<>();
                try {
                    Scanner in = new Scanner(DPSdk.class.getResourceAsStream("dramas.json"), "UTF-8");
                    JSONArray items = new JSONArray(in.useDelimiter("\\A").next());
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        DPDrama drama = new DPDrama();
                        drama.id = item.optLong("id");
                        drama.title = item.optString("title");
                        drama.type = item.optString("type");
                        drama.total = item.optInt("total");
                        drama.status = item.optInt("status");
                        drama.desc = item.optString("desc");
                        // Covers are placeholder images beside the catalog, handed out as URLs of
                        // this machine, as the real service hands out its cover URLs.
                        drama.coverImage = String.valueOf(DPSdk.class.getResource(item.optString("coverImage")));
                        dramas.add(drama);
                    }
                } catch (JSONException e) {
                    listener.onStartComplete(false, e.toString());
                    return;
                }
                catalog = dramas;
                listener.onStartComplete(true, "");
            }
        });
    }

    public static IDPWidgetFactory factory() {
        return FACTORY;
    }

    @Override
    public IDPWidget createDramaDetail(DPWidgetDramaDetailParams params) {
        DetailWidget widget = new DetailWidget();
        widget.params = params;
        return widget;
    }

    // The stand-in has no ranking, so recommended order is catalog order.
    @Override
    public void requestAllDrama(int page, int pageSize, boolean recommend, DramaCallback callback) {
        answer(callback, null, null, false, page, pageSize);
    }

    @Override
    public void requestDramaCategoryList(final DramaCategoryCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (catalog == null) {
                    callback.onError(-1, "sdk not started");
                    return;
                }
                List<String> types = new ArrayList<>();
                for (DPDrama drama : catalog) {
                    if (!types.contains(drama.type)) {
                        types.add(drama.type);
                    }
                }
                callback.onSuccess(types);
            }
        });
    }

    @Override
    public void requestDramaByCategory(String category, int page, int pageSize, DramaCallback callback) {
        answer(callback, category, null, false, page, pageSize);
    }

    @Override
    public void searchDrama(String keyword, boolean searchInfo, int page, int pageSize, DramaCallback callback) {
        answer(callback, null, keyword, searchInfo, page, pageSize);
    }

    @Override
    public void getDramaHistory(final int page, final int pageSize, final DramaCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (catalog == null) {
                    callback.onError(-1, "sdk not started");
                    return;
                }
                JSONArray history = history();
                List<DPDrama> found = new ArrayList<>();
                for (int i = 0; i < history.length(); i++) {
                    long id = history.optJSONArray(i).optLong(0);
                    for (DPDrama drama : catalog) {
                        if (drama.id == id) {
                            found.add(drama);
                        }
                    }
                }
                // History here lives only in this app's SharedPreferences, and entries whose id is
                // no longer in the catalog are dropped.
                callback.onSuccess(page(found, page, pageSize), new HashMap<String, Object>());
            }
        });
    }

    @Override
    public void clearDramaHistory(final DramaCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (catalog == null) {
                    callback.onError(-1, "sdk not started");
                    return;
                }
                prefs().edit().remove("history").apply();
                callback.onSuccess(new ArrayList<DPDrama>(), new HashMap<String, Object>());
            }
        });
    }

    /**
     * A null type or keyword matches every drama. The keyword is looked for in the title, and in
     * the description too when inDesc is set.
     */
    private static void answer(final DramaCallback callback, final String type, final String keyword,
                               final boolean inDesc, final int page, final int pageSize) {
        post(new Runnable() {
            @Override
            public void run() {
                if (catalog == null || takeFail()) {
                    callback.onError(-1, "sdk not started");
                    return;
                }
                List<DPDrama> found = new ArrayList<>();
                for (DPDrama drama : catalog) {
                    if ((type == null || type.equals(drama.type)) && (keyword == null
                            || drama.title.contains(keyword) || inDesc && drama.desc.contains(keyword))) {
                        found.add(drama);
                    }
                }
                callback.onSuccess(page(found, page, pageSize), new HashMap<String, Object>());
            }
        });
    }

    /**
     * Pages are numbered from 1; a size of 0 or less gives the whole list. Every drama handed out
     * carries its last opened episode from the history, or 1.
     */
    private static List<DPDrama> page(List<DPDrama> list, int page, int pageSize) {
        int from = pageSize > 0 ? Math.max(page - 1, 0) * pageSize : 0;
        int to = pageSize > 0 ? Math.min(from + pageSize, list.size()) : list.size();
        JSONArray history = history();
        List<DPDrama> result = new ArrayList<>();
        for (int i = from; i < to; i++) {
            DPDrama drama = list.get(i);
            drama.index = 1;
            for (int j = 0; j < history.length(); j++) {
                if (history.optJSONArray(j).optLong(0) == drama.id) {
                    drama.index = history.optJSONArray(j).optInt(1);
                }
            }
            result.add(drama);
        }
        return result;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("dp_stub", Context.MODE_PRIVATE);
    }

    /** Entries are [drama id, last episode], newest first. */
    private static JSONArray history() {
        try {
            return new JSONArray(prefs().getString("history", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * History is written only when this player opens an episode. Each drama keeps one entry, which
     * moves to the front.
     */
    private static void opened(long id, int index) {
        JSONArray old = history();
        JSONArray now = new JSONArray().put(new JSONArray().put(id).put(index));
        for (int i = 0; i < old.length(); i++) {
            if (old.optJSONArray(i).optLong(0) != id) {
                now.put(old.opt(i));
            }
        }
        prefs().edit().putString("history", now.toString()).apply();
    }

    /**
     * Only start, requestAllDrama, requestDramaByCategory and searchDrama consume the flag, and
     * answer reports such a failure as "sdk not started". The category list, history and clear
     * requests never fail through it.
     */
    private static boolean takeFail() {
        boolean fail = failNext;
        failNext = false;
        return fail;
    }

    // The service answers on the main thread, whichever thread asked.
    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * The stand-in player: it opens one episode, asks the listener whether to block it, and if not
     * plays it for PLAY_MS. Once its view is taken out of the container it reports nothing more.
     */
    public static class DetailWidget extends Fragment implements IDPWidget {
        DPWidgetDramaDetailParams params;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long left = PLAY_MS;
        private long since;
        private boolean playing;
        private boolean paused;
        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                playing = false;
                if (shown()) {
                    Map<String, Object> info = info();
                    info.put("total", drama().total);
                    params.config.listener.onDPVideoCompletion(info);
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
            int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout root = new FrameLayout(getContext());
            root.setBackgroundColor(Color.BLACK);
            TextView title = new TextView(getContext());
            title.setTextColor(Color.WHITE);
            title.setText(drama().title + " 第" + params.index + "集");
            root.addView(title, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
            if (!params.config.hideClose) {
                TextView close = new TextView(getContext());
                close.setTextColor(Color.WHITE);
                close.setText("关闭");
                close.setPadding(30, 30, 30, 30);
                close.setOnClickListener(params.config.onClose);
                root.addView(close, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.START));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    begin();
                }
            });
            return root;
        }

        /**
         * Of the listener's hooks this player calls only isNeedBlock, onDPVideoPlay,
         * onDPVideoPause, onDPVideoContinue and onDPVideoCompletion. It plays one episode and
         * never switches to another.
         */
        private void begin() {
            if (!shown()) {
                return;
            }
            opened(params.id, params.index);
            if (params.config.listener.isNeedBlock(drama(), params.index, info())) {
                return;
            }
            params.config.listener.onDPVideoPlay(info());
            playing = true;
            if (!paused) {
                play();
            }
        }

        private void play() {
            since = SystemClock.uptimeMillis();
            handler.postDelayed(end, left);
        }

        @Override
        public void pauseForWatchTogether() {
            if (paused) {
                return;
            }
            paused = true;
            if (playing) {
                handler.removeCallbacks(end);
                left -= SystemClock.uptimeMillis() - since;
                params.config.listener.onDPVideoPause(info());
            }
        }

        @Override
        public void resumeForWatchTogether() {
            if (!paused) {
                return;
            }
            paused = false;
            if (playing) {
                params.config.listener.onDPVideoContinue(info());
                play();
            }
        }

        @Override
        public void destroy() {
            handler.removeCallbacksAndMessages(null);
            playing = false;
        }

        @Override
        public Fragment getFragment() {
            return this;
        }

        private boolean shown() {
            return getView() != null && getView().getParent() != null;
        }

        private DPDrama drama() {
            for (DPDrama drama : catalog) {
                if (drama.id == params.id) {
                    return drama;
                }
            }
            return null;
        }

        private Map<String, Object> info() {
            Map<String, Object> info = new HashMap<>();
            info.put("index", params.index);
            return info;
        }
    }
}
