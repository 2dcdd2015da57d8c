/*
 * Shows a pull-to-refresh list of text items fetched from the server with type 2, held in a static
 * list that every instance and the static SetRefresh share. onCreate sets up the Tool, list view
 * and adapter, then starts a GetDataTask when fewer than five items are held. Each pull starts
 * another GetDataTask with the pull mode as its ref_type. The task builds its request in the
 * background, then in onPostExecute maps each JSON object to a string map, merges it into list and
 * notifies mAdapter.
 */
package com.dorvibex.kuyqi;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.dorvibex.adapter.TextListAdapter;
import com.dorvibex.kuyqi.lib.PullToRefreshBase;
import com.dorvibex.kuyqi.lib.PullToRefreshListView;
import com.dorvibex.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HumurActivity extends ListActivity implements OnDismissCallback {
	public static PullToRefreshListView mPullRefreshListView;
	static TextListAdapter mAdapter;
	public static boolean Start_is_refresh = false;
	/**
	 * Static, so held items survive a new instance of the activity.
	 */
	static List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	static class GetDataTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();

			try {
				JSONObject info = new JSONObject();
				info.put("lasttime", "0");
				// ref_type 1 reloads from the start; any other mode pages on, so with 20 items
				// held the request asks for start 20, count 10.
				if (ref_type == 1)
					info.put("start", "0");
				else
					info.put("start", list.size());

				info.put("count", "10");
				info.put("type", 2);
				info.put("get_type", get_type);

				jsonArray = mTool.Get_dataList("dataList", info);
			} catch (Exception e) {

			}

			return jsonArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// 刷新后更新列表

			if (result != null)
				try {
					Map<String, String> map;

					// Decided once before the loop, so items added by this batch do not move later
					// items onto the top-insert path.
					boolean ishavdata = false;
					if (list != null && list.size() > 0)
						ishavdata = true;
					int top = 0;
					for (int i = 0; i < result.size(); i++) {
						map = new HashMap<String, String>();

						map.put("id", result.getJSONObject(i).getString("id"));
						map.put("uid", result.getJSONObject(i).getString("uid"));

						map.put("title", result.getJSONObject(i).getString("title"));
						map.put("reply", result.getJSONObject(i).getString("reply"));
						map.put("yes", result.getJSONObject(i).getString("yes"));
						map.put("time", result.getJSONObject(i).getString("time"));

						// On refresh over existing data, new items go in at the top in their server
						// order, and an item already held (same id) takes the new reply and yes
						// counts in its place.
						if (ishavdata && ref_type == 1) {
							// top is fed back in so each new item goes in after the one placed
							// before it.
							top = Tool.putRow(list, map, top);
						} else {
							// Map equality covers all six keys, so a held item whose reply or yes
							// count changed is not matched here.
							if (!list.contains(map))
								list.add(map);
						}
					}

					// An exception part-way through the loop skips this call, yet items already
					// merged stay in list.
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);

		}

		GetDataTask(int _ref_type) {
			ref_type = _ref_type;
		}

		int ref_type;
	}

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;

	static int get_type = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pull_to_refresh_list);
		mTool = new Tool(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Set a listener to be invoked when the list should be refreshed.

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull mode becomes ref_type, so mode 1 reloads from start 0 and other modes
				// fetch the next page.
				new GetDataTask(mPullRefreshListView.getCurrentMode()).execute();
			}
		});

		// 选中一个列表项
		final ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(listener);

		mAdapter = new TextListAdapter(this);
		mAdapter.setList(list);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		swingBottomInAnimationAdapter.setListView(actualListView);

		actualListView.setAdapter(swingBottomInAnimationAdapter);

		// Example: returning with 8 held items shows them without a request; with 3 it shows the
		// spinner and reloads from start 0.
		if (list.size() < 5) {
			mPullRefreshListView.setRefreshing();
			new GetDataTask(1).execute();
		}
	}

	@Override
	public void onDismiss(ListView arg0, int[] arg1) {

	}

	public static void SetRefresh(int type) {
		mPullRefreshListView.setRefreshing();
		Log.v("sdsssssssssssss", type + "");
		// Clearing first sends the task's result down the append path, since ishavdata is then
		// false.
		list.clear();
		mAdapter.notifyDataSetChanged();
		if (type == 2) {
			get_type = 1;
			new GetDataTask(1).execute();
			Start_is_refresh = false;
		} else if (type == 1) {
			get_type = 2;
			new GetDataTask(1).execute();
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(HumurActivity.this.getApplicationContext(), ShowActivity.class);

			// The clicked position is one ahead of the list index, so position 3 reads
			// list.get(2).
			intent.putExtra("id", list.get(arg2 - 1).get("id"));
			intent.putExtra("uid", list.get(arg2 - 1).get("uid"));
			intent.putExtra("reply", list.get(arg2 - 1).get("reply"));
			intent.putExtra("yes", list.get(arg2 - 1).get("yes"));

			HumurActivity.this.startActivity(intent);
		}
	};
	static Tool mTool;

}
