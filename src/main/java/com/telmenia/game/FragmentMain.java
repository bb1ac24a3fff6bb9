/*
 * Drives the home tab, which has a bar of drama categories, a horizontal row of watch-history
 * cards and a paged grid of dramas, each filled from asynchronous DramaManager callbacks. Grid
 * paging runs through loadVideos. It does nothing while isLoading is set or hasMore is false, and
 * it numbers each request so that only the newest reply reaches listListener. That listener clears
 * the adapter on page 1, appends the items and advances page. A category tap resets page, hasMore
 * and isLoading before reloading, and scrolling the last grid item into view asks for the next
 * page.
 */
package com.telmenia.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import ad.bridge.DramaItem;
import ad.bridge.DramaManager;
import lib.sdk.util.AppUtils;
import lib.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentMain extends FragmentBase {

    private final String tag = FragmentMain.class.getName();

    private boolean isLoading = false;
    /**
     * Counts loadVideos requests. Each reply compares its own number with this value, so any reply
     * older than the latest request is ignored.
     */
    private int requests = 0;

    /**
     * Next page to request, starting at 1. It advances only when a reply returns a full page, and
     * while it is 1 an arriving reply clears the grid before adding.
     */
    private int page = 1;
    /**
     * Stays null until a category is tapped. Null, empty and the default hot-drama title all load
     * the general list rather than a category list.
     */
    private String currentCategory = null;
    /**
     * Becomes false once a reply holds fewer than GameManager.limit items, or none. After that
     * loadVideos does nothing until a category tap sets it true again.
     */
    private boolean hasMore = true;

    private List<DramaItem> videos = new ArrayList<DramaItem>();

    private Map<String, Integer> loadedCount = new HashMap<String, Integer>();

    private DramaAdapter videoAdapter = null;
    private GridView gridView = null;

    private TextView amountView = null;

    private String imageDir = null;
    /**
     * Receives only the reply to the newest request, forwarded from loadVideos. The page-1 clear
     * happens whatever the code is. Example with limit 20: a page-1 reply of 20 items clears the
     * grid, adds 20, sets page to 2 and keeps hasMore true; a following reply of 7 adds 7 and sets
     * hasMore false.
     */
    private DramaManager.DramaListCallback listListener = new DramaManager.DramaListCallback() {
        @Override
        public void onDramas(int code, List<DramaItem> items) {

            isLoading = false;
            if (page == 1) {
                videoAdapter.clearItems();
            }

            if (code == 200) {
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); ++i) {

                        DramaItem item = items.get(i);

                        videoAdapter.addItem(item);
                    }
                    videoAdapter.update();
                }
            }

            if (items != null && items.size() == GameManager.limit) {
                page++;
                hasMore = true;
            } else {
                hasMore = false;
            }

            Logger.info(tag, "是否结束？" + hasMore);
        }
    };

    private int scrollDirection = 0;
    private boolean refreshing; // 下拉更多标志

    private float density = 0;
    private boolean hasReachedEnd;


    /**
     * Builds one tappable category label. The handler reads categoryViews at tap time, so it works
     * on whichever list loadCategories built last.
     */
    private TextView createCategoryView(final String category, int length) {
        TextView textView = new TextView(context);

        textView.setText(category);
        textView.setPadding(10, 0, 40, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(19);
        textView.setTextColor(Color.BLACK);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断如果已经选中了，就不要再点击了。
                if (currentCategory != null && category.equals(currentCategory)) {
                    return;
                }

                // Matches by identity: the tapped view turns red and every other label in
                // categoryViews turns black.
                for (int i = 0; i < categoryViews.size(); ++i) {
                    TextView txt = categoryViews.get(i);
                    if (txt == v) {
                        txt.setTextColor(Color.RED);
                    } else {
                        txt.setTextColor(Color.BLACK);
                    }
                }

                // Reset before loadVideos, which returns at once while hasMore is false or a
                // request is loading; a reply still due for the old category is dropped.
                page = 1;
                hasMore = true;
                isLoading = false;
                currentCategory = category;

                loadVideos(true, category);
            }
        });

        return textView;
    }

    /**
     * Rounds to the nearest pixel. With density 2.75, 202 dp gives 555.5 + 0.5 = 556 px. Density
     * is 0 until createView sets it, so earlier calls return 0.
     */
    private int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }


    private List<TextView> categoryViews = new ArrayList<TextView>();

    /**
     * Rebuilds the whole category bar each time a reply arrives. It replaces categoryViews with a
     * new list whose first entry is the default hot-drama label, shown in red.
     */
    private void loadCategories() {
        DramaManager.requestCategories(new DramaManager.CategoryCallback() {
            @Override
            public void onCategories(int code, List<JSONObject> categories) {
                LinearLayout category = rootView.findViewById(R.id.main_linearyout_category);
                category.removeAllViews();

                categoryViews = new ArrayList<TextView>();

                // 第一个是默认的热门短剧分类。
                final String title = "热门短剧";

                TextView textView = createCategoryView(title, 20);
                categoryViews.add(textView);
                category.addView(textView);
                textView.setTextColor(Color.RED);

                // The default label is added before this check, so a failed reply still leaves it
                // as the only category.
                if (code == 200) {
                    if (categories != null) {
                        for (int i = 0; i < categories.size(); ++i) {
                            JSONObject object = categories.get(i);


                            // The "value" field is used both as the label text and as the category
                            // that a tap passes to loadVideos.
                            String item = object.optString("value");

                            TextView txt = createCategoryView(item, 20);

                            categoryViews.add(txt);

                            category.addView(txt);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests one page for the given category at the current page number. The refresh flag is
     * passed only to the general-list request, not to the category request.
     */
    private void loadVideos(boolean refresh, String category) {

        if (isLoading) {
            return;
        }

        // 全部加载结束了，就不需要加载了。
        if (!hasMore) {
            return;
        }

        // Set before the request so that scroll callbacks firing while it is pending cannot start
        // a second one. listListener clears it when the forwarded reply arrives.
        isLoading = true;
        // Only the reply to the latest request reaches the grid.
        final int asked = ++requests;
        DramaManager.DramaListCallback reply = new DramaManager.DramaListCallback() {
            @Override
            public void onDramas(int code, List<DramaItem> items) {
                if (asked == requests) {
                    listListener.onDramas(code, items);
                }
            }
        };

        // Null, empty and the default title all go to the same general-list request; any other
        // title is sent as a category.
        if (category == null) {
            Logger.info(tag, "批量短剧，Main 请求");

            DramaManager.requestAllDramas(refresh, page, GameManager.limit, true, reply);

        } else if (category.isEmpty() || category.equals("热门短剧")) {
            Logger.info(tag, "批量短剧，Main 请求");

            DramaManager.requestAllDramas(refresh, page, GameManager.limit, true, reply);

        } else {

            DramaManager.requestDramasByCategory(category, page, GameManager.limit, reply);
        }
    }

    private void loadHistory(boolean refresh) {

        // Each reply empties the history row and refills it in the order received. The refresh
        // event is posted only for a 200 reply with a non-null list.
        DramaManager.requestHistory(refresh, new DramaManager.DramaListCallback() {
            @Override
            public void onDramas(int code, List<DramaItem> items) {

                LinearLayout linearLayout = rootView.findViewById(R.id.main_linearyout_history);

                linearLayout.removeAllViews();

                if (code == 200) {
                    if (items != null) {
                        for (DramaItem item: items) {

                            addHistoryItem(item, linearLayout);
                        }
                        // 修改 已经看完集数
                        GameManager.postEvent(EventType.EVENT_REFRESH_VIEW, 200, new JsonParam("his", 1));
                    }
                }
            }
        });

    }

    /**
     * Hands the item over through the static GameManager.currentDrama field rather than as an
     * Intent extra.
     */
    private void openVideo(DramaItem item) {

        // 传递当前的短剧项，并打开播放界面。
        GameManager.currentDrama = item;

        Intent intent = new Intent(context, ActivityPlay.class); // 第一个参数是上下文，第二个是目标Activity类
        startActivity(intent);
    }

    /**
     * Inflates one history card, appends it to the given row and sends a tap to openVideo. The
     * returned view is already attached.
     */
    private View addHistoryItem(final DramaItem item, LinearLayout layout) {

        int total = item.total;
        String name = item.title;
        String cover = item.coverImage;
        int index = item.index;

        // 加载部件。
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_his, null);

        // The view is added before its layout params are read. Inflating with a null parent leaves
        // them unset, and addView supplies the LinearLayout.LayoutParams that the cast below
        // needs.
        layout.addView(view);

        // 获取 LayoutParams
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        layoutParams.width = dpToPx(202);
        // The width is converted from dp, but this margin is in raw pixels.
        layoutParams.rightMargin = 30;

        // 更新布局属性
        view.setLayoutParams(layoutParams);

        ImageView img = view.findViewById(R.id.item_his_img);
        TextView titleLabel = view.findViewById(R.id.item_his_title);
        TextView indexLabel = view.findViewById(R.id.item_his_index);
        TextView totalLabel = view.findViewById(R.id.item_his_total);

        titleLabel.setText(name);

        indexLabel.setText("看到第" + index + "集");

        totalLabel.setText("共" + total + "集");

        // Here and in createView the context is cast to Activity, so this fragment must be hosted
        // by an Activity.
        ImageLoader.loadImage((Activity) context, img, cover);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                openVideo(item);
            }
        });

        return view;
    }

    /**
     * Starts three loads that do not depend on each other. Their replies can arrive in any order,
     * since each one writes only its own area: the category bar, the history row or the grid
     * adapter.
     */
    protected void loadAllData() {
        loadCategories();
        loadHistory(false);
        loadVideos(false, null);
    }

    @Override
    protected void handleEvent(EventMessage evt) {
        Logger.debug(tag, "Main 收到消息" + evt.toString());

        EventType type = evt.type;

        if (type == EventType.EVENT_ADD_AMOUNT) {

            refreshView();

        } else if (type == EventType.EVENT_DP_CLOSE) {

        } else if (type == EventType.EVENT_AD_FINISH) {

        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected View createView() {

        // mkdir creates only the last path segment and does nothing if the folder already exists.
        imageDir = AppUtils.getAppDir(context) + "/Images";
        File directory = new File(imageDir);
        directory.mkdir();

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_main, null, false);
        amountView = rootView.findViewById(R.id.main_lab_amount);

        density = context.getResources().getDisplayMetrics().density;

        // 设置短剧列表
        gridView = rootView.findViewById(R.id.dpgrid_list_view);
        videoAdapter = new DramaAdapter(videos, (Activity) context);
        gridView.setAdapter(videoAdapter);

        // Gives the grid container the height left after the status bar and a 180 dp reserve.
        // Example: a 2400 px real screen at density 3 with a 72 px status bar gives 2400 − 540 −
        // 72 = 1788 px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int totalHeight = displayMetrics.heightPixels;

        // 获取状态栏高度
        int statusBarHeight = 0;
        // Looks up the platform's status bar dimension by name. If it is not found, the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // 底部预留的高度 180dp
        float value = 180;
        int navBarHeight = (int) (value * density + 0.5f);

        // 修改集合的高度
        LinearLayout linearLayout = rootView.findViewById(R.id.main_grid_linearyout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.height = totalHeight - navBarHeight - statusBarHeight;
        linearLayout.setLayoutParams(layoutParams);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DramaItem item = (DramaItem) parent.getItemAtPosition(position);

                openVideo(item);
            }
        });

        // 给GridView设置滚动监听器
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // 滚动状态监听
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hasReachedEnd records whether the last item was visible when scrolling stopped.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 滚动停止
                    // 如果滚动到了最后一个元素 就把hasReachedEnd设置为true
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        hasReachedEnd = true;
                    } else {
                        hasReachedEnd = false;
                    }
                }
            }

            // 滚动到底部时加载更多
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 先重置 refreshing，到达顶部或底部时再设置
                refreshing = false;
                // True whenever the last adapter item is on screen, including an empty grid where
                // all three counts are 0. Example with 20 items: first 12 plus 8 visible equals
                // 20, so page 2 is requested unless a load is running or no pages remain.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastItemView = gridView.getChildAt(visibleItemCount - 1);
                    if (lastItemView != null && lastItemView.getBottom() == gridView.getHeight()) {
                        // 在最底部
                        if (scrollDirection == -1) {
                            refreshing = true;
                        }
                    }

                    if (hasMore && !isLoading) {
                        loadVideos(true, currentCategory);
                    }
                } else if (firstVisibleItem == 0) {
                    View firstItemView = gridView.getChildAt(0);
                    if (firstItemView != null && firstItemView.getTop() == 0) {
                        // 在最顶部
                        if (scrollDirection == 1) {
                            refreshing = true;
                        }
                    }
                }
            }
        });

        // Opens the search screen.
        LinearLayout btnSearch = rootView.findViewById(R.id.main_btn_search);
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // 进入搜索！
                Intent intent = new Intent(context, ActivitySearch.class); // 第一个参数是上下文，第二个是目标Activity类
                startActivity(intent);
            }
        });

        // 加载分类、历史记录和短剧列表
        loadAllData();

        return rootView;
    }



    @Override
    protected void checkRewards() {

    }

    @Override
    protected void refreshView() {

        Logger.info(tag, "loadData in FragmentMain");

        // Guards against events that arrive before createView, while amountView is still null.
        if (rootView != null) {
            amountView.setText(GameManager.getCoinText() + "元");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.info(tag, "FragmentMain onPause");
    }

    @Override
    public void onResume() {
        Logger.info(tag, "FragmentMain onResume");
        super.onResume();

        refreshView();

        // The flag is cleared before the reload, so each dirty mark causes one history refresh
        // with refresh set to true.
        if (GameManager.dirty) {
            GameManager.dirty = false;

            loadHistory(true);
        }
    }
}
