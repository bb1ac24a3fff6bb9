/*
 * Searches dramas by a typed name, lists the results, and opens ActivityPlay for a tapped result.
 * onClickSearch checks the input, hides the keyboard, resets to page 1 and requests up to 20
 * results, with loadListener as the callback. The listener fills the adapter, works out hasMore
 * from the size of the returned page, and shows the empty icon when no rows are left. The adapter
 * and the activity share one list, created in onCreate, which the adapter changes in place.
 */
package com.telmenia.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import ad.bridge.DramaItem;
import ad.bridge.DramaManager;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends FragmentActivity 
{

	private final String tag = ActivitySearch.class.getName();

	/**
	 * Set in onCreate and used as the Context for the play Intent and for ImageLoader in getView.
	 */
	private static ActivitySearch instance;
	private SearchAdapter adapter = null;
	/**
	 * Handed to SearchAdapter, which adds to and clears this same list, so it always holds exactly
	 * the rows on screen.
	 */
	private List<DramaItem> results;
	private ListView listView = null;
	private EditText searchInput = null;
	private ImageView emptyIcon = null;

	/**
	 * page is set to 1 by onClickSearch and advanced by the listener only after a full page;
	 * loading is set before a request and cleared when its callback arrives.
	 */
	private boolean hasMore;
	private boolean loading = false;
	private int page = 0;

	/**
	 * A page-1 result clears the old rows first, so a new search replaces earlier results instead
	 * of appending. For example, a list of 20 items moves page from 1 to 2 and sets hasMore, while
	 * 7 items leave page at 1 and clear hasMore.
	 */
	private DramaManager.DramaListCallback loadListener = new DramaManager.DramaListCallback() {
		@Override
		public void onDramas(int code, List<DramaItem> list) 
		{
			Log.i(tag, "获取到的数据" + (list == null ? 0 : list.size()));
			loading = false;
			// The clear runs even when the request failed, so a failed first page leaves the list
			// empty and the empty icon visible.
			if(page == 1) {
				adapter.clearItems();
			}
			if(code != 200 || list == null || list.size() <= 0)
			{
				//获取数据失败 什么也不做就行了
			}else{
				for(int i = 0; i < list.size(); ++i) {
					DramaItem one = list.get(i);
					adapter.addItem(one);
				}
				// addItem does not notify per row, so a single notify here redraws the list once
				// for the whole batch.
				adapter.update();
			}
			// 20 is the page size passed in onClickSearch, so a final page of exactly 20 items
			// still sets hasMore.
			if(list != null && list.size() == 20) {
				page++;
				hasMore = true;
			} else {
				hasMore = false;
			}
			emptyIcon.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	};

	public void onClickReturnBack(View v)
	{
		finish();
	}

	public void onClickSearch(View v)
	{
		// Trimming makes whitespace-only input count as empty.
		String name = searchInput.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the empty check, so a rejected tap still dismisses it.
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		searchInput.clearFocus();
		if (name.isEmpty())
		{
			GameManager.showToast("请输入搜索的内容");
			return;
		}
		// While a request is in flight, further taps are ignored and page is left unchanged.
		if (loading) return;
		loading = true;
		page = 1;
		DramaManager.searchDramas(name, true, 1, 20, loadListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.e(tag,"ActivitySearch onCreate");
		setContentView(R.layout.activity_search);
		instance = this;
		
		results = new ArrayList<DramaItem>();
		searchInput = findViewById(R.id.search_txt_query);
		listView = findViewById(R.id.search_list_view);
		adapter = new SearchAdapter(results, this);
		listView.setAdapter(adapter);
		emptyIcon = findViewById(R.id.search_icon_empty);
		// Tapping anywhere on the root hides the keyboard; returning false lets the touch still
		// reach the views underneath.
		findViewById(R.id.search_root).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				searchInput.clearFocus();
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//启动Activity去获取信息
				GameManager.currentDrama = (DramaItem) parent.getItemAtPosition(position);
				// The chosen item is passed through the static GameManager.currentDrama, not
				// through the Intent.
				Intent in = new Intent(instance, ActivityPlay.class);
				startActivity(in);
			}
		});
	}

	private class SearchAdapter extends BaseAdapter
	{
		private List<DramaItem> items;
		private Activity context;

		public SearchAdapter(List<DramaItem> items, Activity context) {
			this.items = items;
			this.context = context;
		}
		
		public void addItem(DramaItem item) {
			addItemNotify(item, false);
		}
		
		/**
		 * With needUpdate false the item is only added, and the caller must call update or
		 * notifyDataSetChanged afterwards.
		 */
		public void addItemNotify(DramaItem item, boolean needUpdate) {
			items.add(item);
			if (needUpdate) notifyDataSetChanged();
		}

		/**
		 * Notifies at once so the list never draws rows for items that were removed.
		 */
		public void clearItems() {
			items.clear();
			notifyDataSetChanged();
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
			// Ids are positions, so they change when the list is cleared and refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when a convertView is given; only a null one causes a new inflate.
			if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
			convertView.setEnabled(false);

			DramaItem item = (DramaItem) getItem(position);
			MyRoundImageView iv_icon = convertView.findViewById(R.id.item_search_img);
			String image = item.coverImage;
			// A null or empty cover clears the image, so a reused row never keeps the previous
			// item's picture.
			if (image != null && !image.isEmpty()) {
				ImageLoader.loadImage(instance, iv_icon, image);
			} else {
				iv_icon.setImageDrawable(null);
			}
			TextView titleView = convertView.findViewById(R.id.item_search_title);
			TextView subTitleView = convertView.findViewById(R.id.item_search_desc);
			TextView infoView = convertView.findViewById(R.id.item_search_info);
			int status = item.status;
			int total = item.total;
			// Status 0 gives the finished label with the episode total, e.g. total 30 gives the
			// "30 episodes" finished text; any other status gives the updated-to label with the
			// same total.
			if(status == 0) {
				infoView.setText("已完结共" + total + "集");
			} else {
				infoView.setText("已更新至" + total + "集");
			}
			titleView.setText(item.title);
			subTitleView.setText(item.desc);

			return  convertView;
		}

		public void update() {
			notifyDataSetChanged();
		}
		
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

}
