/*
 * Feeds a list of drama entries to an Android list or grid: each row shows a cover image loaded
 * through ImageLoader, plus the entry's title, type and description. The adapter holds the
 * caller's list itself rather than a copy, so adding or clearing here changes that list, and rows
 * are only rebuilt after notifyDataSetChanged.
 */
package com.telmenia.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import java.util.List;

import ad.bridge.DramaItem;

public class DramaAdapter extends BaseAdapter {
    //初始化列表的数据源
    private List<DramaItem> items;
    private Activity activity;

    public DramaAdapter(List<DramaItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Adds without a refresh. Call update() after a batch of adds so the view shows them.
     */
    public void addItem(DramaItem item){
        insertItem(item, false);
    }

    public void insertItem(DramaItem detail, boolean reload) {
        items.add(detail);
        if(reload)notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        //返回数据项数目
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        //返回指定位置的数据项所关联的数据对象
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever items are cleared or shifted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates item_drama only when it is not.
        // The child views are looked up again on every call.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_drama, parent, false);
        }
        DramaItem detail = (DramaItem) getItem(position);

        MyRoundImageView img = view.findViewById(R.id.dpgrid_item_img);
        String imgUrl = detail.coverImage;
        ImageLoader.loadImage(activity, img, imgUrl);
        TextView title = view.findViewById(R.id.dpgrid_item_title);

        TextView tv = view.findViewById(R.id.dpgrid_item_category);
        TextView desc = view.findViewById(R.id.dpgrid_item_desc);

        title.setText(detail.title);
        tv.setText(detail.type);
        desc.setText(detail.desc);

        return view;
    }

    public void update(){
        notifyDataSetChanged();
    }
}
