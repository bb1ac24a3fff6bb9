/*
 * Hosts FragmentTask and stacks popup views over it in an alert container, driven by EventBus
 * messages received on the main thread. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy. A gain-items message opens a reward popup and a history message opens
 * a history popup. Every non-null message is then passed to the fragment, which is refreshed.
 * popupViews tracks, in order, the views added through addPopup; popup callbacks remove their own
 * view, and back or home removes the oldest one.
 */
package com.telmenia.game;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qianshao.dxsx.R;

import lib.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ActivityTask extends FragmentActivity
{
	private final String tag = ActivityTask.class.getName();
	private FrameLayout alertContainer = null;
	/**
	 * Kept in the order the popups were added; index 0 is the oldest.
	 */
	private List<View> popupViews = new ArrayList<View>();

	FragmentTask taskFragment = null;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(EventMessage message)
	{
		if (message == null)
		{
			Logger.warn(tag, "错误信息？收到消息为空？");
			return;
		}

		Logger.info(tag, "收到消息" + message.toString());
		switch (message.type) {
			case EVENT_GAIN_ITEMS:
				showRewardPopup(message.data);
				break;
			case EVENT_SHOW_CWD_HIS:
				showCwdHistory(null);
			default:
				break;
		}

		// Reached for every non-null message type, not only the two that open popups.
		taskFragment.handleEvent(message);
		//需要刷新数据
		taskFragment.refreshView();
	}

	private void showRewardPopup(JSONObject obj)
	{
		// The popup closes itself by passing its own view to onItemClick, which removes that exact
		// view.
		GainItemsView giv = new GainItemsView(this, obj, new GameManager.ItemListener() {
			@Override
			public void onItemClick(View view, int position) {
				Logger.warn(tag, "关闭弹窗了");
				removePopup(view);
			}

			@Override
			public void onItemBind(View view) {

			}
		});
		addPopup(giv);
		Logger.warn(tag, "显示获得奖励弹窗");
	}

	private void showCwdHistory(JSONObject obj)
	{
		AlertCwdHistoryView v = new AlertCwdHistoryView(this, obj, new GameManager.ItemListener() {
			@Override
			public void onItemClick(View view, int position) {
				removePopup(view);
			}

			@Override
			public void onItemBind(View view) {

			}
		});
		addPopup(v);
	}

	private void addPopup(View view)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		alertContainer.addView(view, params);
		popupViews.add(view);
	}

	/**
	 * A null view removes the newest popup; otherwise the view is found by identity and removed.
	 * Returns whether anything was removed.
	 */
	private boolean removePopup(View view)
	{
		if (view == null)
		{
			int count = popupViews.size();
			if (count > 0)
			{
				alertContainer.removeView(popupViews.get(count - 1));
				popupViews.remove(count - 1);
				return true;
			} else return false;
		}

		for (int i = 0; i < popupViews.size(); ++i)
		{
			if (popupViews.get(i) == view)
			{
				alertContainer.removeView(popupViews.get(i));
				popupViews.remove(i);
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		EventBus.getDefault().register(this);
		alertContainer = findViewById(R.id.framelayout_alert);
		FrameLayout layout = findViewById(R.id.framelayout_task);
		taskFragment = new FragmentTask();
		getSupportFragmentManager().beginTransaction().add(layout.getId(), taskFragment).commit();
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
		{
			Logger.warn(tag, "现在有几个弹窗？" + popupViews.size());
			// Removes the oldest popup and consumes the key; e.g. with a reward popup and then a
			// history popup open, back closes the reward first. With no popups the key goes to the
			// default handling.
			if (popupViews.size() > 0)
			{
				alertContainer.removeView(popupViews.get(0));
				popupViews.remove(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
