/*
 * Builds the "my" tab. It shows labels for the user type, coin amount, ticket count, completed
 * episode count and a version string, plus a four-row settings list. The rows open the agreement
 * or privacy URL read from app config, open the feedback screen, or clear the image folder and
 * watch history. checkRewards fills the version label and then calls refreshView, which rereads
 * GameManager each time; handleEvent also calls refreshView for ticket and refresh events.
 */
package com.telmenia.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import ad.bridge.DramaManager;
import lib.sdk.util.AppInfo;
import lib.sdk.util.AppUtils;
import lib.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentMy extends FragmentBase {

    private final String tag = FragmentMy.class.getName();

    private String imageDir = null;

    private String privacyUrl = "";
    private String serviceUrl = "";

    private TextView userIdView;
    private TextView amountView;
    private TextView quanView;
    private TextView lookView;
    private TextView versionView;

    /**
     * Deletes the Images folder itself, not only its contents. In this class only createView runs
     * mkdir for it.
     */
    private void clearCache() {
        deleteFolder(imageDir);
    }

    private void deleteFolder(String filePath) {
        File folder = new File(filePath);
        deleteRecursive(folder);
    }

    /**
     * Deletes depth first because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file, so a file passed here is deleted directly.
     */
    private void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteRecursive(child);
                } else {
                    child.delete(); // 删除文件
                }
            }
        }
        file.delete(); // 删除文件夹本身
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it.
     */
    private void openUrl(String url) {

        Uri uri = Uri.parse(url);

        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    protected void handleEvent(EventMessage evt) {
        Logger.debug(tag, "My 收到消息" + evt.toString());

        EventType type = evt.type;

        // Ticket and refresh events both rerun refreshView; any other event is only logged.
        if (type == EventType.EVENT_ADD_QUAN) {

            refreshView();

        } else if (type == EventType.EVENT_REFRESH_VIEW) {
            refreshView();
        }
    }

    @Override
    protected View createView() {

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_my, null, false);

        // Both URLs are read from config on each createView and are opened by rows 0 and 2.
        privacyUrl = AppUtils.getConfig(context, "privacyUrl");
        serviceUrl = AppUtils.getConfig(context, "serviceUrl");

        imageDir = AppUtils.getAppDir(context) + "/Images";
        File directory = new File(imageDir);
        directory.mkdir();

        userIdView = rootView.findViewById(R.id.my_lab_user_id);
        amountView = rootView.findViewById(R.id.my_lab_amount);
        lookView = rootView.findViewById(R.id.my_lab_look);
        quanView = rootView.findViewById(R.id.my_lab_quan);
        versionView = rootView.findViewById(R.id.setting_verinfo);

        // Row order must match the positions in the click switch below, so adding or reordering
        // rows needs the same change there.
        List<SettingItem> list = new ArrayList<>();

        list.add(new SettingItem(R.drawable.my_icon_xieyi, "用户协议"));
        list.add(new SettingItem(R.drawable.my_icon_yijian, "意见反馈"));
        list.add(new SettingItem(R.drawable.my_icon_yinsi, "隐私政策"));
        list.add(new SettingItem(R.drawable.my_icon_qinchu, "清除数据"));

        ListView listView = rootView.findViewById(R.id.setting_list_view);

        SettingAdapter adapter = new SettingAdapter(list, context);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        // Position 0 is the "用户协议" row and opens serviceUrl; position 2, "隐私政策",
                        // opens privacyUrl.
                        openUrl(serviceUrl);
                        break;
                    case 1:
                        Intent intent = new Intent(context, ActivityFeedback.class); // 第一个参数是上下文，第二个是目标Activity类
                        startActivity(intent);
                        break;
                    case 2:
                        openUrl(privacyUrl);
                        break;
                    case 3:
                        // 执行清除数据的操作
                        clearCache();
                        // Clears DramaManager's watch history after the image folder, then shows
                        // the toast.
                        DramaManager.clearHistory();
                        GameManager.showToast("缓存数据已经清除");
                        break;
                    default:
                        break;
                }
            }
        });

        // Runs after all label views are found, so checkRewards fills them on the first pass.
        checkRewards();

        return rootView;
    }


    @Override
    protected void checkRewards() {

        // Example of the version label: appName "A", build 7, groupTag "b", version name "1.2" and
        // code 12 give "A.7b(1.2.12)".
        if (rootView != null) {

            String versionName = AppUtils.getVersionName(context);
            int versionCode = AppUtils.getVersionCode(context);
            int build = AppInfo.getBuildCode();

            versionView.setText(String.format("%s.%d%s(%s.%d)", AppInfo.appName, build, GameManager.groupTag, versionName, versionCode));
        }

        refreshView();
    }

    @Override
    protected void refreshView() {

        if (rootView != null) {
            // The empty-string prefix turns the number into text; setText given a bare int would
            // treat it as a string resource id.
            userIdView.setText(""+GameManager.userType);
            amountView.setText(GameManager.getCoinText() + "元");
            quanView.setText(GameManager.ticketCount + "张");
            lookView.setText(GameManager.completedCount() + "集");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.info(tag, "FragmentMy onPause");
    }

    @Override
    public void onResume() {
        Logger.info(tag, "FragmentMy onResume");
        super.onResume();
    }


    // 每行item内容
    private class SettingItem {

        /**
         * Drawable resource id for the row icon; text is the row label.
         */
        private int iconRes;
        private String text;

        public SettingItem(int iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }
    }

    // 适配器
    private class SettingAdapter extends BaseAdapter {

        private List<SettingItem> items;
        private Context context;

        public SettingAdapter(List<SettingItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when ListView passes one and inflates only when convertView is
            // null. Inflating with parent and false takes the parent's layout params without
            // attaching the view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
            }

            SettingItem item = (SettingItem) getItem(position);

            ImageView imageView = convertView.findViewById(R.id.setting_item_img);
            imageView.setImageResource(item.iconRes);

            TextView textView = convertView.findViewById(R.id.setting_item_text);
            textView.setText(item.text);

            return convertView;
        }
    }

}
