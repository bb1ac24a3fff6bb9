/*
 * Shows the tools home page as a vertical list of seven icon images and opens the matching picture
 * when one is tapped. createView inflates the layout and feeds iconResIds to IconAdapter. On a
 * click it starts ActivityScience, passing the drawable from photoResIds at the same position
 * under the "resId" extra. The two arrays are matched only by index, so they must keep the same
 * order and length. The event, refresh and reward hooks from FragmentBase do nothing here.
 */
package com.telmenia.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.qianshao.dxsx.R;

// 工具主页
public class FragmentToolsMain extends FragmentBase {
    private final String tag = FragmentToolsMain.class.getName();

    private IconAdapter iconAdapter = null;
    private ListView list = null;

    // 图标数据
    private final int[] iconResIds = new int[] {
            R.drawable.app_science_btn01,
            R.drawable.app_science_btn02,
            R.drawable.app_science_btn03,
            R.drawable.app_science_btn04,
            R.drawable.app_science_btn05,
            R.drawable.app_science_btn06,
            R.drawable.app_science_btn07
    };

    // 图片数据
    private final int[] photoResIds = new int[] {
            R.drawable.app_science_01,
            R.drawable.app_science_02,
            R.drawable.app_science_03,
            R.drawable.app_science_04,
            R.drawable.app_science_05,
            R.drawable.app_science_06,
            R.drawable.app_science_07
    };

    //--------------------------------------------------------------------------------------
    @Override
    protected View createView() {
        Log.e(tag, "FragmentToolsMain initView");
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_tools_main, null, false);
        list = rootView.findViewById(R.id.tools_main_list_view);

        iconAdapter = new IconAdapter(iconResIds, (Activity)context);
        list.setAdapter(iconAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(context, ActivityScience.class);

                Bundle bundle = new Bundle();
                // position indexes photoResIds directly. This stays in range because both arrays
                // hold seven entries and the list has one row per icon.
                bundle.putInt("resId", photoResIds[position]);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    protected void  handleEvent(EventMessage msg) {
    }

    //--------------------------------------------------------------------------------------
    @Override
    protected void refreshView() {
    }

    @Override
    protected void checkRewards(){
    }

    //--------------------------------------------------------------------------------------
    // 图标列表适配器
    private class IconAdapter extends BaseAdapter {
        private int[] resIds;
        private Activity activity;

        public IconAdapter(int[] resIds, Activity activity) {
            this.resIds = resIds;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the drawable id boxed as an Integer.
            return resIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView v;
            if (convertView == null) {
                // New rows are bare ImageViews spanning the list's width, with their height
                // wrapping the content.
                v = new ImageView(activity);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(lp);
                convertView = v;
                convertView.setEnabled(false);
            }
            v = (ImageView) convertView;
            // Reads the outer iconResIds rather than resIds. createView passes that same array in,
            // so both give the same image.
            v.setImageResource(iconResIds[position]);
            return convertView;
        }

        public void update() {
            notifyDataSetChanged();
        }
    }

}
