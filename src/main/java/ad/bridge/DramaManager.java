/*
 * Connects a short-drama SDK to the host app. It starts the SDK, fetches drama lists (all, by
 * category, history, search) and shows one drama detail page as a fragment inside a container the
 * host supplies. Call init with the activity and container before openDramaDetail. openDramaDetail
 * stores the event callback, the unlocked episode list and the start index in static fields, then
 * swaps in a fresh widget. The shared listener reads those fields to block locked episodes and to
 * report dp_block, dp_play, dp_completed, dp_end and dp_error; the close button reports
 * dp_removed. List requests turn SDK dramas into DramaItem objects through an id-keyed cache, so
 * one DramaItem is reused per drama id.
 */
package ad.bridge;

import android.app.Application;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPDramaDetailConfig;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams;
import com.bytedance.sdk.dp.IDPDramaListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide holder for one short-drama detail page at a time. All state is static, so each
 * openDramaDetail call replaces the callback, unlocked list and start index used by every listener
 * event.
 */
public class DramaManager {
    /**
     * 短剧存储内存，key短剧id
     */
    private static Map<Long, DramaItem> dramaCache = new HashMap<>();
    /**
     * 最近的一次还在观看的短剧详情
     */
    private static IDPWidget widget = null;

    /**
     * Host activity whose support fragment manager receives each new detail fragment; set by init.
     */
    private static FragmentActivity activity = null;
    /**
     * Host view whose id is used as the fragment container; its views are cleared before each
     * attach and when the close button is clicked.
     */
    private static FrameLayout container;
    /**
     * Receives dp_* events. Each openDramaDetail replaces it, and the close button sets it to
     * null, after which listener events are dropped.
     */
    private static DramaEventCallback eventCallback;
    /**
     * Episode numbers that play without blocking; compared against the params "index" value, not
     * against the SDK's index argument.
     */
    private static List<Integer> unlockedIndexes;
    private static StartCallback startCallback;
    /**
     * Last known episode number: the start index on open, then the "index" param from play and
     * completion events; sent as the extra value of dp_play and dp_completed.
     */
    private static int currentIndex;

    /**
     * One listener instance serves every detail page and keeps no state of its own, so each event
     * acts on whatever openDramaDetail stored last.
     */
    private static IDPDramaListener dramaListener = new IDPDramaListener() {
        @Override
        public View createCustomView(ViewGroup parent, @Nullable Map<String, Object> params) {
            DebugLog.logDebug("DPUtils", "创建短剧详情页Item上的自定义View");
            return super.createCustomView(parent, params);
        }

        // Returning true blocks the episode. A params map without "index" counts as invalid: it
        // reports dp_error with extra 0 and blocks.
        @Override
        public boolean isNeedBlock(DPDrama drama, int index, @Nullable Map<String, Object> params) {
            DebugLog.logDebug("DPUtils", "短剧视频是否需要阻塞" + index);
            if (params != null) {
                DebugLog.logDebug("DPUtils", "短剧视频是否需要阻塞" + params.toString());
                if (!params.containsKey("index")) {
                    DebugLog.logDebug("DPUtils", "无效的map!!");
                    if (eventCallback != null) {
                        eventCallback.onEvent("dp_error", 200, 0);
                    }
                    return true;
                }

                // The episode number is read from params "index", not from the index argument.
                // Only episodes listed in unlockedIndexes play freely, and any other episode is
                // blocked and reported as dp_block. For example, with unlockedIndexes [1, 2],
                // episode 3 is blocked. The cast unboxes an Integer, so any other value type throws
                // ClassCastException.
                int episodeIndex = (int) params.get("index");

                // 不在列表中的集数需要阻塞
                if (unlockedIndexes.indexOf(episodeIndex) < 0) {
                    DebugLog.logDebug("DPUtils", "要堵塞！！！:" + episodeIndex);
                    if (eventCallback != null) {
                        eventCallback.onEvent("dp_block", 200, episodeIndex);
                    }

                    return true;
                }
                DebugLog.logDebug("DPUtils", "免费播放！！！:" + episodeIndex);

            }
            // Reached for a null params map or an unlocked episode, so the SDK's default decision
            // applies.
            return super.isNeedBlock(drama, index, params);
        }

        @Override
        public void onDPClose() {
            super.onDPClose();
            DebugLog.logDebug("DPUtils", "界面关闭时回调");
        }

        @Override
        public void onDPPageChange(int position, Map<String, Object> params) {
            super.onDPPageChange(position, params);
            if (params != null && params.containsKey("index")) {
                DebugLog.logDebug("DPUtils", "页面切换, 播放集序号:" + params.get("index"));
            } else {
                DebugLog.logDebug("DPUtils", "页面切换时回调:" + position);
            }
        }

        @Override
        public void onDPRequestFail(int code, String msg, @Nullable Map<String, Object> params) {
            super.onDPRequestFail(code, msg, params);
            DebugLog.logDebug("DPUtils", "请求失败回调");
        }

        @Override
        public void onDPRequestStart(@Nullable Map<String, Object> params) {
            super.onDPRequestStart(params);
            DebugLog.logDebug("DPUtils", "开始请求回调");
        }

        @Override
        public void onDPRequestSuccess(List<Map<String, Object>> dramaList) {
            super.onDPRequestSuccess(dramaList);
            DebugLog.logDebug("DPUtils", "请求成功回调");
        }

        @Override
        public void onDPSeekTo(int index, long position) {
            super.onDPSeekTo(index, position);
        }

        // dp_end fires only when the finished episode equals the reported total. For example,
        // index 10 with total 10 sends dp_end with 10 and then dp_completed, while index 9 of 10
        // sends only dp_completed.
        @Override
        public void onDPVideoCompletion(Map<String, Object> params) {
            super.onDPVideoCompletion(params);
            DebugLog.logDebug("DPUtils", "视频播放完成时回调" + params.toString());
            if (params != null && params.containsKey("index") && params.containsKey("total")) {

                int episodeIndex = (int) params.get("index");
                currentIndex = episodeIndex;
                int totalCount = (int) params.get("total");
                if (totalCount == episodeIndex) {

                    if (eventCallback != null) {
                        eventCallback.onEvent("dp_end", 200, totalCount);
                    }
                }

            }
            // dp_completed fires on every completion, with the episode that just finished as
            // reported by the player, else the last one known.
            if (eventCallback != null) {

                eventCallback.onEvent("dp_completed", 200, currentIndex);
            }
        }

        @Override
        public void onDPVideoContinue(Map<String, Object> params) {
            super.onDPVideoContinue(params);
            DebugLog.logDebug("DPUtils", "视频继续播放时回调");
        }

        @Override
        public void onDPVideoOver(Map<String, Object> params) {
            super.onDPVideoOver(params);
            DebugLog.logDebug("DPUtils", "视频播放结束时回调");
        }

        @Override
        public void onDPVideoPause(Map<String, Object> params) {
            super.onDPVideoPause(params);
            DebugLog.logDebug("DPUtils", "视频暂停播放时回调");
        }

        @Override
        public void onDPVideoPlay(Map<String, Object> params) {
            super.onDPVideoPlay(params);
            DebugLog.logDebug("DPUtils", "视频播放时回调");
            // Without an "index" param, the previous currentIndex is reported again.
            if (params != null && params.containsKey("index")) {
                currentIndex = (int) params.get("index");
            }
            if (eventCallback != null) {

                // Like dp_completed, this reports the episode now playing.
                eventCallback.onEvent("dp_play", 200, currentIndex);
            }
        }

        @Override
        public void onDramaGalleryClick(@Nullable Map<String, Object> params) {
            super.onDramaGalleryClick(params);
            DebugLog.logDebug("DPUtils", "短剧详情页选集面板点击");
        }

        @Override
        public void onDramaGalleryShow(@Nullable Map<String, Object> params) {
            super.onDramaGalleryShow(params);
            DebugLog.logDebug("DPUtils", "短剧详情页选集面板展现");
        }

        @Override
        public void onDramaSwitch(@Nullable Map<String, Object> params) {
            super.onDramaSwitch(params);
            DebugLog.logDebug("DPUtils", "当前播放页短剧切换时回调");
        }

        @Override
        public void onDurationChange(long currentDuration) {
            super.onDurationChange(currentDuration);
        }

        @Override
        public void onRewardDialogShow(@Nullable Map<String, Object> params) {
            super.onRewardDialogShow(params);
            DebugLog.logDebug("DPUtils", "短剧解锁弹窗展示");
        }

        @Override
        public void onUnlockDialogAction(String action, @Nullable Map<String, Object> params) {
            super.onUnlockDialogAction(action, params);
            DebugLog.logDebug("DPUtils", "短剧解锁弹窗点击动作");
        }

        @Override
        public void showAdIfNeeded(DPDrama dpDrama, Callback callback, @Nullable Map<String, Object> params) {
            super.showAdIfNeeded(dpDrama, callback, params);
            DebugLog.logDebug("DPUtils", "开发者自行实现该回调");
        }
    };

    /**
     * Needs init to have set activity and container. Only one widget is held at a time, and every
     * call builds a new one from detailParams.
     */
    private static void attachDramaDetail(DPWidgetDramaDetailParams detailParams) {
        // The page it replaces is taken out of its own activity and released first.
        if (widget != null && widget.getFragment().getFragmentManager() != null) {
            widget.getFragment().getFragmentManager().beginTransaction().remove(widget.getFragment()).commit();
        }
        destroyWidget();
        // widget is reassigned here, so pause, resume and destroyWidget act on the newest page.
        widget = DPSdk.factory().createDramaDetail(detailParams);//创建短剧详情页
        Fragment fragment = widget.getFragment();//获取Fragment
        // Views left in the container are cleared before the new fragment is added under the
        // container's id.
        container.removeAllViews();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
    }

    /**
     * Asks the SDK to clear watch history and only logs the result. cachedHistory is left as it
     * was, so requestHistory with refresh false still returns the earlier list.
     */
    public static void clearHistory() {
        DPSdk.factory().clearDramaHistory(new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onError(int code, String msg) {
                DebugLog.log("DPUtils", "清除短剧历史数据失败" + code + ":" + msg);
            }

            @Override
            public void onSuccess(List<? extends DPDrama> dramas, Map<String, Object> extra) {
                DebugLog.logDebug("DPUtils", "清除短剧历史数据成功");
            }
        });
    }

    /**
     * Reuses the cached item for a known id and refreshes its index and status each time, so
     * callers holding an earlier item see the new values. A drama whose conversion throws is
     * skipped, so the result may be shorter than data. label only tags log lines.
     */
    private static List<DramaItem> toDramaItems(String label, List<? extends DPDrama> data) {
        List<DramaItem> results = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            DebugLog.log("DPUtils", label + ":单个信息:" + data.get(i).toString());
            DPDrama drama = data.get(i);
            try {
                DramaItem item = dramaCache.get(drama.id);
                if (item == null) {
                    item = new DramaItem(drama);
                    dramaCache.put(drama.id, item);
                }
                item.index = drama.index;
                item.status = drama.status;//状态
                results.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * event is one of dp_error, dp_block, dp_play, dp_completed, dp_end or dp_removed, and code is
     * 200 for each. extra is the episode number, the total count for dp_end, or 0 for dp_error and
     * dp_removed.
     */
    public interface DramaEventCallback {
        void onEvent(final String event, final int code, final int extra);

    }

    /**
     * Only stores references. attachDramaDetail uses both, so this must run before
     * openDramaDetail.
     */
    public static void init(FragmentActivity activity, FrameLayout container) {
        DramaManager.activity = activity;
        DramaManager.container = container;
    }

    /**
     * The callback is stored before start so the listener can read it. It fires at most once, with
     * 200 on success or 101 on failure, and is then cleared.
     */
    public static void initSdk(Application app, StartCallback callback) {
        DPSdkConfig.Builder builder = new DPSdkConfig.Builder();
        builder.debug(false);
        DPSdk.init(app, "SDK_Setting_APP_ID_d.json", builder.build());
        startCallback = callback;
        DPSdk.start(new DPSdk.StartListener() {
            @Override
            public void onStartComplete(boolean isSuccess, String errMsg) {
                DebugLog.log("DPUtils", "短剧sdk start result=" + isSuccess + ", msg = " + errMsg);

                if (startCallback != null) {
                    startCallback.onStart(isSuccess ? 200 : 101);
                    startCallback = null;
                }
            }
        });
    }

    public interface StartCallback {
        void onStart(int code);
    }

    /**
     * Releases the SDK widget and nulls it, so a second call does nothing. It does not remove the
     * fragment; attachDramaDetail removes it before calling this.
     */
    public static void destroyWidget() {
        if (widget != null) {
            widget.destroy();
            widget = null;
        }
    }


    /**
     * Pauses playback and marks the fragment not visible to the user; does nothing when no page
     * has been opened.
     */
    public static void pause() {
        if (widget != null) {
            DebugLog.log("DPUtils", "暂停播放");
            widget.pauseForWatchTogether();//暂停短剧
            widget.getFragment().setUserVisibleHint(false);

        }

    }

    /**
     * Call init before this. unlockedIndexes is read on every isNeedBlock call with an "index"
     * param, so it must not be null.
     */
    public static void openDramaDetail(long dramaId, int startIndex, List<Integer> unlockedIndexes, DramaEventCallback callback) {
        // These are stored before the page is built because the listener and the close handler
        // read them.
        eventCallback = callback;
        DramaManager.unlockedIndexes = unlockedIndexes;
        currentIndex = startIndex;
        DebugLog.logDebug("DPUtils", "短剧id" + dramaId);
        DPWidgetDramaDetailParams detailParams = DPWidgetDramaDetailParams.obtain();//获取短剧详情页参数对象
        detailParams.id = dramaId;
        detailParams.index = startIndex;
        detailParams.currentDuration(0);
        // Unlock rules are split between freeSet/lockSet here and the unlockedIndexes check in
        // isNeedBlock.
        detailParams.detailConfig(DPDramaDetailConfig.obtain("specific")
                .bottomOffset(20)
                .infiniteScrollEnabled(false)//当前剧集播放完成后，不自动播放下一个
                .hideLeftTopTips(false, new View.OnClickListener() {//设置左上角关闭按钮是否显示，点击事件是否替换
                    @Override
                    public void onClick(View v) {
                        DebugLog.logDebug("DPUtils", "关闭");
                        container.removeAllViews();
                        if (eventCallback != null) {
                            eventCallback.onEvent("dp_removed", 200, 0);
                        }
                        eventCallback = null;

                    }
                })
                .showCellularToast(true)//移动网络播放是否弹出toast
                .freeSet(1)//免费看1集
                .lockSet(1)//锁1集
                .listener(dramaListener)
        );
        attachDramaDetail(detailParams);
    }

    /**
     * code is 200 with a list, or an error code with null: 101 for all dramas and history, 102 for
     * category, 104 for search.
     */
    public interface DramaListCallback {
        void onDramas(int code, List<DramaItem> results);
    }

    /**
     * Last full-list result, returned without a new request until refresh is true. It is not keyed
     * by offset, pageSize or recommend, so a later call with other paging gets this same list
     * unless refresh is set.
     */
    private static List<DramaItem> cachedDramas = null;

    /**
     * A failed request leaves cachedDramas as it was. A later call without refresh then serves the
     * stored list, or requests again if none was stored.
     */
    public static void requestAllDramas(boolean refresh, int offset, int pageSize, boolean recommend, DramaListCallback callback) {
        if (cachedDramas == null || refresh) {
            DPSdk.factory().requestAllDrama(offset, pageSize, recommend, new IDPWidgetFactory.DramaCallback() {
                @Override
                public void onError(int code, String msg) {
                    DebugLog.log("DPUtils", "批量短剧详情请求错误 " + code + ";" + msg);
                    if (callback != null) {
                        callback.onDramas(101, null);
                    }
                }

                @Override
                public void onSuccess(List<? extends DPDrama> data, Map<String, Object> extra) {
                    DebugLog.log("DPUtils", "批量短剧详情请求成功 " + data.size());
                    cachedDramas = toDramaItems("批量", data);
                    if (callback != null) {
                        callback.onDramas(200, cachedDramas);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onDramas(200, cachedDramas);
            }
        }
    }

    /**
     * Each category is a JSON object with id and value. id is the 1-based position in the SDK
     * list, so the third name gets id 3. On failure the list is null with code 101.
     */
    public interface CategoryCallback {
        void onCategories(int code, List<JSONObject> categories);
    }

    /**
     * Not cached; each call asks the SDK. An entry whose JSON build throws is skipped, which
     * leaves a gap in the ids.
     */
    public static void requestCategories(CategoryCallback callback) {
        DPSdk.factory().requestDramaCategoryList(new IDPWidgetFactory.DramaCategoryCallback() {
            @Override
            public void onError(int code, String msg) {
                DebugLog.log("DPUtils", "获取短剧分类列表失败 " + code + ";" + msg);
                callback.onCategories(101, null);
            }

            @Override
            public void onSuccess(List<String> categories) {
                DebugLog.logDebug("DPUtils", "获取短剧分类列表成功 " + categories.size() + ":" + categories.toString());
                List<JSONObject> results = new ArrayList<>();
                for (int i = 0; i < categories.size(); i++) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("id", i + 1);
                        obj.put("value", categories.get(i));
                        results.add(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onCategories(200, results);
            }
        });
    }


    /**
     * Not cached. Results still go through toDramaItems, so their items join the shared id cache.
     */
    public static void requestDramasByCategory(String category, int offset, int pageSize, DramaListCallback callback) {
        DPSdk.factory().requestDramaByCategory(category, offset, pageSize, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onError(int code, String msg) {
                DebugLog.log("DPUtils", "按照分类请求短剧失败 " + code + ";" + msg);
                if (callback != null) {
                    callback.onDramas(102, null);
                }
            }

            @Override
            public void onSuccess(List<? extends DPDrama> dramas, Map<String, Object> extra) {
                DebugLog.log("DPUtils", "按照分类请求短剧成功 " + dramas.size());
                if (callback != null) {
                    callback.onDramas(200, toDramaItems("分类", dramas));
                }
            }
        });
    }

    /**
     * Cached the same way as cachedDramas: reused until refresh is true, and left unchanged when a
     * request fails.
     */
    private static List<DramaItem> cachedHistory = null;

    public static void requestHistory(boolean refresh, DramaListCallback callback) {
        if (cachedHistory == null || refresh) {
            DPSdk.factory().getDramaHistory(0, 0, new IDPWidgetFactory.DramaCallback() {
                @Override
                public void onError(int code, String msg) {
                    DebugLog.log("DPUtils", "获取看剧历史失败 " + code + ";" + msg);
                    if (callback != null) {
                        callback.onDramas(101, null);
                    }
                }

                @Override
                public void onSuccess(List<? extends DPDrama> dramas, Map<String, Object> extra) {
                    DebugLog.log("DPUtils", "获取看剧历史成功 " + dramas.size());
                    cachedHistory = toDramaItems("历史", dramas);
                    if (callback != null) {
                        callback.onDramas(200, cachedHistory);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onDramas(200, cachedHistory);
            }
        }
    }

    /**
     * Mirrors pause: resumes playback and marks the fragment visible again; does nothing when no
     * page has been opened.
     */
    public static void resume() {
        if (widget != null) {
            DebugLog.log("DPUtils", "恢复播放");
            widget.resumeForWatchTogether();//恢复短剧
            widget.getFragment().setUserVisibleHint(true);
        }

    }

    /**
     * keyword and searchInfo are passed to the SDK unchanged, and errors report 104. Results are
     * not cached, but their items join the shared id cache.
     */
    public static void searchDramas(String keyword, boolean searchInfo, int offset, int pageSize, DramaListCallback callback) {
        DPSdk.factory().searchDrama(keyword, searchInfo, offset, pageSize, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onError(int code, String msg) {
                DebugLog.log("DPUtils", "短剧搜索请求错误 " + code + ";" + msg);
                if (callback != null) {
                    callback.onDramas(104, null);
                }
            }

            @Override
            public void onSuccess(List<? extends DPDrama> data, Map<String, Object> extra) {
                DebugLog.log("DPUtils", "短剧搜索请求成功 " + data.size());
                if (callback != null) {
                    callback.onDramas(200, toDramaItems("搜索", data));
                }
            }
        });
    }
}
