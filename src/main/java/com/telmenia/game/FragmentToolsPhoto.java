/*
 * Shows six in-app pictures in a swipeable ViewPager. createView makes one ImageView per drawable
 * id in photoResIds and keeps them all in photoViews. It then sets PhotoPagerAdapter, which
 * attaches and detaches those same views as pages come and go instead of creating new ones. The
 * FragmentBase hooks for events, refresh and rewards are empty.
 */
package com.telmenia.game;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qianshao.dxsx.R;

import java.util.ArrayList;
import java.util.List;

// 应用内图片
public class FragmentToolsPhoto extends FragmentBase {
    private ViewPager pager;
    /**
     * Holds the view for each page. The views are built in createView, and the adapter only adds
     * and removes them.
     */
    private List<View> photoViews = new ArrayList<>();

    // 图片数据
    private int[] photoResIds = new int[] {
            R.drawable.app_watch_1,
            R.drawable.app_watch_2,
            R.drawable.app_watch_3,
            R.drawable.app_watch_4,
            R.drawable.app_watch_5,
            R.drawable.app_watch_6
    };


    //--------------------------------------------------------------------------------------
    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.fragment_tools_photo, null, false);
        pager =  rootView.findViewById(R.id.vp_main_viewpager);
        for (int i = 0; i < photoResIds.length; i++) {
            ImageView image = new ImageView(context);
            image.setImageResource(photoResIds[i]);
            photoViews.add(image);
        }

        PhotoPagerAdapter vpAdapter = new PhotoPagerAdapter();
        pager.setAdapter(vpAdapter);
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
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page's view but keeps it in photoViews, so instantiateItem can attach
            // it again later.
            container.removeView(photoViews.get(position));
        }

        @Override
        public int getCount() {
            return photoViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself serves as the page key returned to the pager, and isViewFromObject
            // matches it by identity.
            View view  = photoViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
