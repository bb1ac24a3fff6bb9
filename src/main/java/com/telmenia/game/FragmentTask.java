/*
 * Shows the task page: a sign-in grid, a task list, the ticket count and a video sign-in button,
 * all read from static state in GameManager. createView inflates the layout and sizes the task
 * list to fit every row. It binds the adapters directly to GameManager.taskList and
 * GameManager.signRewards, so update picks up changes made elsewhere. Reward ads go through
 * positions 1006 (video sign-in) and 1007 (task 2); their results return through handleEvent,
 * which redraws the labels and lists. checkRewards reports each pending ad start once and then
 * refreshes. refreshView does nothing until createView has set rootView.
 */
package com.telmenia.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import java.util.List;

import lib.sdk.util.Logger;

// 任务页
public class FragmentTask extends FragmentBase {
    private final String tag = FragmentTask.class.getName();

    private SignAdapter signAdapter = null;
    private TaskAdapter taskAdapter = null;

    private GridView signGrid = null;
    private ListView taskList = null;

    // 我的观影券
    private TextView quanCountLabel = null;
    // 签到历史累计
    private TextView signTotalLabel = null;
    // 文字形式-今日已签到
    private TextView signedLabel = null;
    // 视频签到
    private ButtonView videoButton = null;
    // 签到背景变色
    private ImageView signBgImage = null;
    // 视频签到图标
    private View signVideoView = null;
    // 是否已上报签到广告
    private boolean adRequested = false;
    // 分辨率，屏幕密度值
    private float density = 0.0f;

    //--------------------------------------------------------------------------------------
    private int toPx(int dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int)(dp * density + 0.5f);
    }

    @Override
    protected void handleEvent(EventMessage msg) {
        Logger.info(tag, "Task 收到消息" + msg.toString());
        if (msg.type == EventType.EVENT_AD_FINISH) {
            // 广告播放结束的回调处理
            int positionId = msg.data.optInt("positionId");
            // Only a successful finish (code 200) of ad 1007 redraws the task list. A 1007 finish
            // with any other code falls to the 1006 test, fails it, and changes nothing.
            if (msg.code == 200 && (positionId == 1007)) {
                // 广告任务完成后刷新任务列表
                taskAdapter.update();
            } else if (positionId == 1006) {
                // A 1006 finish redraws the labels and the sign grid whatever its code, so a
                // failed ad still shows the current sign-in state.
                refreshView();
                signAdapter.update();
            }

        } else if (msg.type == EventType.EVENT_TASK_PROGRESS) {
            // A change in task progress only needs the task rows redrawn.
            taskAdapter.update();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected View createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_task, null, false);

        // 手机尺寸数据
        density = context.getResources().getDisplayMetrics().density;

        signTotalLabel = rootView.findViewById(R.id.sign_lab_total);
        taskList = rootView.findViewById(R.id.task_list_view);
        signedLabel =  rootView.findViewById(R.id.sign_lab_signed);
        signVideoView = rootView.findViewById(R.id.sign_img_video);
        videoButton = rootView.findViewById(R.id.sign_btn_video);
        signBgImage = rootView.findViewById(R.id.task_img_sign_bg);

        // 任务列表
        taskAdapter = new TaskAdapter(GameManager.taskList, (Activity)context);
        taskList.setAdapter(taskAdapter);
        LinearLayout taskLayout = rootView.findViewById(R.id.task_list_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)taskLayout.getLayoutParams();
        // Each task row gets 88 dp, plus 18 dp once for the whole list. Three tasks give 3 × 88 +
        // 18 = 282 dp. This height is fixed from the list size at creation and does not follow
        // later changes to taskList.
        params.height = toPx(GameManager.taskList.size() * 88 + 18);
        taskLayout.setLayoutParams(params);

        // 签到数据
        signGrid = rootView.findViewById(R.id.sign_grid_view);
        // The adapter shares GameManager.signRewards itself, so the grid shows whatever that list
        // holds when update is called.
        signAdapter = new SignAdapter(GameManager.signRewards, (Activity)context);

        signGrid.setAdapter(signAdapter);

        // 我的观影券
        quanCountLabel = rootView.findViewById(R.id.task_quan_count);

        videoButton.setClickCallback(new ButtonView.ClickListener() {
            @Override
            public void onClick(View btn) {
                // If today is already signed, only a toast appears and no ad is requested.
                if (GameManager.isTodaySigned()) {
                    // 今日已签到
                    GameManager.showToast("今日已签到，请明天再来");
                } else {
                    // Clearing the flag lets the next checkRewards report the 1006 ad start again
                    // if today is still unsigned.
                    adRequested = false;
                    AdManager.showRewardAd(1006);
                }
            }
        });
        return rootView;
    }

    // 状态恢复刷新界面
    @Override
    protected void refreshView() {
        // Before createView runs, the labels are still null, so the whole refresh is skipped.
        if (rootView != null) {
            quanCountLabel.setText("我的观影券：" + GameManager.ticketCount + "张");
            signTotalLabel.setText("已累计签到：" + GameManager.signTotal + "天");

            // INVISIBLE rather than GONE keeps the signed text and the video icon in their places,
            // so switching between them does not shift the layout.
            if (GameManager.isTodaySigned()) {
                signedLabel.setVisibility(View.VISIBLE);
                signVideoView.setVisibility(View.INVISIBLE);
                signBgImage.setImageResource(R.drawable.task_btn_gray);
            } else {
                signBgImage.setImageResource(R.drawable.task_btn_hongse);
                signedLabel.setVisibility(View.INVISIBLE);
                signVideoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void checkRewards(){
        // 检查每日签到状态
        if (!GameManager.isTodaySigned() && !adRequested) {
            adRequested = true;
            EventTracker.reportAdStart(1006, 1);
        }

        // task.done records that the 1007 start was already reported while task 2 is claimable.
        // Leaving state 1 clears it, so the next time the task becomes claimable the start is
        // reported again.
        TaskDetail task = GameManager.findTask(2);
        if (task.state == 1) {
            if (!task.done) {
                task.done = true;
                EventTracker.reportAdStart(1007, 1);
            }
        } else {
            task.done = false;
        }

        // 刷新界面显示
        refreshView();
        // refreshView already checks rootView itself. The adapters need their own check because
        // they are only created in createView.
        if (rootView != null) {
            // 刷新列表数据显示
            signAdapter.update();
            taskAdapter.update();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(tag, "FragmentTask onPause");
    }

    @Override
    public void onResume() {
        Logger.debug(tag, "FragmentTask onResume");
        super.onResume();
    }

    // 任务列表适配器
    private class TaskAdapter extends BaseAdapter {
        private List<TaskDetail> items = null;
        private Activity activity;

        public TaskAdapter(List<TaskDetail> items, Activity activity) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // 引用布局
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_task, parent, false);
                convertView.setEnabled(false);
            }

            // Declared final so the click callback below can capture it.
            final TaskDetail task = (TaskDetail) getItem(position);

            TextView title = convertView.findViewById(R.id.item_task_title);
            ButtonView btnView = convertView.findViewById(R.id.item_task_btn_receive);
            ImageView btnImage = convertView.findViewById(R.id.item_task_btn_img);
            TextView actionLabel = convertView.findViewById(R.id.item_task_lab_action);

            // The callback is set on every bind, not only on inflation, because a reused row must
            // act on the task now at this position.
            btnView.setClickCallback(new ButtonView.ClickListener() {
                @Override
                public void onClick(View btn) {
                    // State 1 means claimable, state 2 means already claimed, and any other value
                    // means still in progress, matching the labels set below.
                    if (task.state == 1) {
                        // 领取奖励
                        if (task.id == 2) {
                            // Task 2 pays out only through ad 1007, whose finish event redraws the
                            // list. Every other claimable task is finished at once.
                            Logger.debug(tag, "需要看完广告才给奖励");
                            // 广告任务
                            AdManager.showRewardAd(1007);
                        } else {
                            GameManager.finishTask(task.id);
                        }
                        // 刷新界面
                        taskAdapter.update();
                        // For task 2 this redraw runs before the ad has ended. The row changes
                        // again when handleEvent sees the 1007 finish.
                        refreshView();
                    } else if (task.state == 2) {
                        // 任务已领取
                        GameManager.showToast("该奖励已经领取");
                    } else {
                        // 场景页面跳转，完成任务
                        if (task.id == 4) {
                            // Only task 4 has an action while in progress: it posts
                            // EVENT_GOTO_SEEDP with its id. Other unfinished tasks do nothing on
                            // click.
                            GameManager.postEvent(EventType.EVENT_GOTO_SEEDP, 200, new JsonParam("taskId", task.id));
                        }
                    }
                }
            });

            title.setText(task.desc);

            // Label text is white by default. Only in-progress tasks other than task 4 switch to
            // the dark pink color.
            int actionColor = Color.parseColor("#ffffff");
            if (task.state == 2) {
                actionLabel.setText("已领取");
                btnImage.setImageResource(R.drawable.task_btn_receipt_2);
            } else if (task.state == 1) {
                actionLabel.setText("领取");
                btnImage.setImageResource(R.drawable.task_btn_receipt_1);
            } else {
                // Task 4 in progress uses the claimable button image with "去完成", because a tap
                // sends the user off to complete it.
                if (task.id == 4) {
                    actionLabel.setText("去完成");
                    btnImage.setImageResource(R.drawable.task_btn_receipt_1);
                } else {
                    actionLabel.setText("进行中");
                    actionColor = Color.parseColor("#C71D5C");
                    btnImage.setImageResource(R.drawable.task_btn_receipt_0);
                }
            }

            // 红包金额
             ImageView redPacket = convertView.findViewById(R.id.item_task_img_rd);
             TextView redPacketLabel = convertView.findViewById(R.id.item_task_lab_rd);
             // An amount of 0 or more shows the red packet icon and text. A negative amount hides
             // both.
             ImageLoader.setVisible(redPacket, task.amountReward >= 0);
             ImageLoader.setVisible(redPacketLabel, task.amountReward >= 0);

            // 观影券数量
             TextView couponCount = convertView.findViewById(R.id.item_task_lab_quan);
            couponCount.setText("+" + task.quanReward + "张观影券");

            // 完成数量
            TextView doneProgress = convertView.findViewById(R.id.item_task_progress);
            // The progress text is hidden for one-step tasks and for task 2, whose count appears
            // as remaining claims instead. Otherwise, condition 5 with progress 2 shows "(2/5)".
            if (task.condition <= 1 || task.id == 2) {
                doneProgress.setVisibility(View.GONE);
            } else {
                doneProgress.setVisibility(View.VISIBLE);
                doneProgress.setText("(" + task.progress + "/" + task.condition + ")");
            }

            // 今日剩余领取次数
            View remainLayout = convertView.findViewById(R.id.item_task_remain);
            // Until task 2 is claimed, condition minus progress is shown as today's remaining
            // claims. Condition 5 with progress 2 gives "今日还能领取3次".
            if (task.id == 2 && task.state != 2) {
                remainLayout.setVisibility(View.VISIBLE);
                TextView remainLabel = convertView.findViewById(R.id.item_task_remain_count);
                remainLabel.setText("今日还能领取" + (task.condition - task.progress) + "次");
            } else {
                remainLayout.setVisibility(View.GONE);
            }


            // The color is set on every bind, so a reused row never keeps the previous task's
            // color.
            actionLabel.setTextColor(actionColor);
            return convertView;
        }

        public void update() {
            notifyDataSetChanged();
        }
    }

    // 签到列表适配器
    private class SignAdapter extends BaseAdapter {
        private List<TaskProgress> items;
        private Activity activity;

        public SignAdapter(List<TaskProgress> items, Activity activity) {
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

        // Day 7 has a layout of its own, so only a cell of the same layout is passed in for reuse.
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Tells the grid which layout each position needs, so a recycled cell handed back as
            // convertView always has the matching layout.
            return ((TaskProgress) getItem(position)).id == 7 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskProgress item = (TaskProgress) getItem(position);
            if (convertView == null) {
                // The layout is chosen only when a cell is inflated. The view type above ensures a
                // reused cell already has the right one.
                if (item.id == 7) {
                    // 第七天使用单独布局
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_sign_7, parent, false);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_sign, parent, false);
                }
                convertView.setEnabled(false);
            }

            TextView signDayLabel = convertView.findViewById(R.id.item_sign_day);
            TextView quanCount = convertView.findViewById(R.id.item_sign_quan_count);
            View rewardViews = convertView.findViewById(R.id.sign_view_reward);
            View gotImage = convertView.findViewById(R.id.item_sign_img_got);

            quanCount.setText(item.quanReward + "张观影券");
            signDayLabel.setText(item.id + " 天");
            // Days up to the cumulative sign total show the claimed mark instead of the reward.
            // With signTotal 3, days 1 to 3 show as claimed and day 4 onward show their tickets.
            // Both views are set on every bind so reused cells stay correct.
            if (GameManager.signTotal >= item.id) {
                rewardViews.setVisibility(View.INVISIBLE);
                gotImage.setVisibility(View.VISIBLE);
            } else {
                rewardViews.setVisibility(View.VISIBLE);
                gotImage.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        public void update() {
            notifyDataSetChanged();
        }
    }

}
