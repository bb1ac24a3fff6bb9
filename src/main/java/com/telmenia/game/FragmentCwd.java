/*
 * Withdraw screen showing a grid of amounts from GameManager.withdrawConfigs with one entry
 * selected. It also holds the coin balance, a withdraw button, a history button and four reward-ad
 * buttons for ad ids 1002 to 1005. The grid adapter and the click handlers share selectedItem, and
 * tapping a cell changes it and redraws the grid. refreshView updates the balance and shows each
 * ad button only while AdManager.canShowAd allows it. checkRewards reports each ad's availability
 * once, until that ad's button is tapped again.
 */
package com.telmenia.game;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import java.util.List;

import lib.sdk.util.Logger;

public class FragmentCwd extends FragmentBase {

    private class CwdAdapter extends BaseAdapter {

        private List<RewardInfo> items = null;
        private Activity activity = null;

        /**
         * Keeps the list reference it is given, so changes to withdrawConfigs show on the next
         * redraw.
         */
        public CwdAdapter(List<RewardInfo> items, Activity activity) {
            this.items = items;
            this.activity = activity;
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
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            RewardInfo item = (RewardInfo)getItem(position);

            // Recycled cells keep their old state, so the text and colours below are set on every
            // call, not only when a cell is inflated.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_cwd, viewGroup, false);
                view.setEnabled(false); // 组件都不可点击
            }

            TextView amountText = view.findViewById(R.id.item_cwd_amount);
            TextView yuanText = view.findViewById(R.id.item_cwd_yuan);
            ImageView imgBg = view.findViewById(R.id.cwd_item_bg);

            String amountStr = GameManager.formatAmount(item.amount, 0);

            amountText.setText(amountStr);

            // Cells are matched to the selection by id, not by object identity. The cell with
            // selectedItem's id gets orange text and the selected background, and all others get
            // the dark normal style.
            if (selectedItem == null || selectedItem.id != item.id) {
                amountText.setTextColor(Color.parseColor("#171719"));
                yuanText.setTextColor(Color.parseColor("#171719"));
                imgBg.setImageResource(R.drawable.cwd_ui_normal);
            } else {
                amountText.setTextColor(Color.parseColor("#E17821"));
                yuanText.setTextColor(Color.parseColor("#E17821"));
                imgBg.setImageResource(R.drawable.cwd_ui_selected);
            }

            return view;
        }

        /**
         * Makes the grid call getView again for visible cells, which then read the new
         * selectedItem.
         */
        public void update() {
            this.notifyDataSetChanged();
        }

    }

    private final String tag = FragmentCwd.class.getName();
    private CwdAdapter adapter = null;
    private GridView gridView = null;
    private TextView amountLabel = null;
    /**
     * Read by the adapter and the click handlers; createView sets it to the first config entry.
     */
    private RewardInfo selectedItem = null;

    /**
     * One flag per ad button. checkRewards sets it once it has reported that ad, and a tap on the
     * button clears it.
     */
    private boolean video1Reported = false;
    private boolean video2Reported = false;
    private boolean video3Reported = false;
    private boolean video4Reported = false;

    private ButtonView videoButton1, videoButton2, videoButton3, videoButton4; // 广告按钮

    @Override
    protected void handleEvent(EventMessage msg) {
        Logger.info(tag, "Cwd 收到消息" + msg.toString());
        // The message content is not inspected; any event triggers a refresh, but only once the
        // view exists.
        if (rootView != null) {
            refreshView();
        }
    }

    @Override
    protected View createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_cwd, null, false);

        amountLabel = rootView.findViewById(R.id.cwd_lab_amount);
        // withdrawConfigs must hold at least one entry here, or get(0) throws.
        selectedItem = GameManager.withdrawConfigs.get(0);

        gridView = rootView.findViewById(R.id.cwd_grid_view);
        // The cast requires the fragment's context to be an Activity.
        adapter = new CwdAdapter(GameManager.withdrawConfigs, (Activity)context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedItem = (RewardInfo) adapter.getItem(position);
                adapter.update();
            }
        });

        ButtonView btn = rootView.findViewById(R.id.cwd_btn_withdraw);
        btn.setClickCallback(new ButtonView.ClickListener() {
            @Override
            public void onClick(View view) {
                // An amount equal to the balance passes the check; both outcomes only show a
                // toast.
                if (selectedItem != null) {
                    if (selectedItem.amount > GameManager.coins) {
                        GameManager.showToast("金额不足");
                    } else {
                        GameManager.showToast("恭喜您，请联系客服提现");
                    }
                }
            }
        });

        rootView.findViewById(R.id.cwd_btn_his).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameManager.postEvent(EventType.EVENT_SHOW_CWD_HIS, 200, new JsonParam("id", "0"));
            }
        });

        videoButton1 = rootView.findViewById(R.id.cwd_btn_video1);
        videoButton2 = rootView.findViewById(R.id.cwd_btn_video2);
        videoButton3 = rootView.findViewById(R.id.cwd_btn_video3);
        videoButton4 = rootView.findViewById(R.id.cwd_btn_video4);

        videoButton1.setClickCallback(new ButtonView.ClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag lets checkRewards report ad 1002 again the next time it is
                // available; the other buttons do the same for 1003 to 1005.
                video1Reported = false;
                AdManager.showRewardAd(1002);
            }
        });
        videoButton2.setClickCallback(new ButtonView.ClickListener() {
            @Override
            public void onClick(View view) {
                video2Reported = false;
                AdManager.showRewardAd(1003);
            }
        });
        videoButton3.setClickCallback(new ButtonView.ClickListener() {
            @Override
            public void onClick(View view) {
                video3Reported = false;
                AdManager.showRewardAd(1004);
            }
        });
        videoButton4.setClickCallback(new ButtonView.ClickListener() {
            @Override
            public void onClick(View view) {
                video4Reported = false;
                AdManager.showRewardAd(1005);
            }
        });
        
        return rootView;
    }

    @Override
    protected void refreshView() {
        // Skipped before createView has run, while the label and buttons are still null.
        if (rootView != null) {
            amountLabel.setText(GameManager.getCoinText() + "元");

            ImageLoader.setVisible(videoButton1, AdManager.canShowAd(1002));
            ImageLoader.setVisible(videoButton2, AdManager.canShowAd(1003));
            ImageLoader.setVisible(videoButton3, AdManager.canShowAd(1004));
            ImageLoader.setVisible(videoButton4, AdManager.canShowAd(1005));
        }
    }

    @Override
    protected void checkRewards() {
        // With canShowAd(1002) true and video1Reported false, one reportAdStart(1002, 1) is sent
        // and the flag is set. Later calls send nothing more until videoButton1 is tapped.
        if (!video1Reported && AdManager.canShowAd(1002)) {
            video1Reported = true;
            EventTracker.reportAdStart(1002, 1);
        }
        if (!video2Reported && AdManager.canShowAd(1003)) {
            video2Reported = true;
            EventTracker.reportAdStart(1003, 1);
        }
        if (!video3Reported && AdManager.canShowAd(1004)) {
            video3Reported = true;
            EventTracker.reportAdStart(1004, 1);
        }
        if (!video4Reported && AdManager.canShowAd(1005)) {
            video4Reported = true;
            EventTracker.reportAdStart(1005, 1);
        }

        // Runs afterwards so button visibility matches the availability just checked.
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(tag,"FragmentCwd onPause");
    }

    @Override
    public void onResume() {
        Logger.debug(tag,"FragmentCwd onResume");
        super.onResume();
    }
}
