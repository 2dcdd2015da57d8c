/*
 * Shows a pull-to-refresh list of picture items fetched from the server with type 4, held in a
 * static list that all instances and SetRefresh share. Pulling in mode 1 runs GetDataTask, which
 * always asks for the newest ten items and merges them in. Other modes run GetDataTask_pullUp,
 * which asks for ten more from list.size() and appends them. Both tasks map each JSON object to a
 * string map with a pic key, notify the static mAdapter and end the pull indicator. They reach
 * mTool, mAdapter and mPullRefreshListView only through static fields, so onCreate must set these
 * before a task runs.
 */
package com.dorvibex.kuyqi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.dorvibex.adapter.MediaListAdapter;
import com.dorvibex.kuyqi.lib.PullToRefreshBase;
import com.dorvibex.kuyqi.lib.PullToRefreshListView;
import com.dorvibex.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaActivity extends Activity {
	public static boolean Start_is_refresh = false;

	/**
	 * Static, so items survive a new instance; onCreate skips the first load when five or more are
	 * held.
	 */
	static List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	static List<Map<String, String>> Newlist = new ArrayList<Map<String, String>>();

	static class GetDataTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();

			try {
				JSONObject info = new JSONObject();
				info.put("lasttime", "0");
				// Always asks for the newest 10 items from start 0. Paging is left to
				// GetDataTask_pullUp.
				info.put("start", "0");
				info.put("count", "10");
				info.put("type", 4);
				// get_type comes from the last SetRefresh call, 1 by default, and is shared with
				// GetDataTask_pullUp.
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

					// Decided before the loop, so a first load into an empty list appends each
					// item even as list fills during the batch.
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
						map.put("pic", result.getJSONObject(i).getString("pic"));

						// Once the list holds items, new ones go in at the top in server order, and
						// an item already held (same id) takes the new data in its place. On an
						// empty list, items are appended in server order.
						if (ishavdata) {
							// top is fed back in so the next new item goes after this one, keeping
							// server order at the head.
							top = Tool.putRow(list, map, top);
						} else {
							// contains compares all seven keys, so a held item with a changed
							// count is not matched.
							if (!list.contains(map))
								list.add(map);
						}

					}

					// An exception part-way through the loop skips this call, though items already
					// merged stay in list.
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);

		}
	}

	/**
	 * Loads the next page: with 30 items held it asks for start 30, count 10, and appends each
	 * result that is not already an equal map.
	 */
	static class GetDataTask_pullUp extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();

			try {
				JSONObject info = new JSONObject();
				info.put("lasttime", "0");
				// Read on the background thread, so it is the list size when the task starts
				// running.
				info.put("start", list.size());
				info.put("count", "10");
				info.put("type", 4);
				info.put("get_type", get_type);

				jsonArray = mTool.Get_dataList("dataList", info);
			} catch (Exception e) {

			}

			return jsonArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// 刷新后更新列表

			if (result != null) {
				Map<String, String> map;

				try {
					for (int i = 0; i < result.size(); i++) {
						map = new HashMap<String, String>();

						map.put("id", result.getJSONObject(i).getString("id"));
						map.put("uid", result.getJSONObject(i).getString("uid"));
						map.put("title", result.getJSONObject(i).getString("title"));
						map.put("reply", result.getJSONObject(i).getString("reply"));
						map.put("yes", result.getJSONObject(i).getString("yes"));
						map.put("time", result.getJSONObject(i).getString("time"));
						map.put("pic", result.getJSONObject(i).getString("pic"));

						// Never takes the top-insert path, so a new page always lands after the
						// items held.
						if (!list.contains(map))
							list.add(map);
					}

					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);

		}
	}

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;

	static LinearLayout Mainlayout1, Mainlayout2;
	ListView mListView;

	static int get_type = 1;
	LayoutInflater inflater;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pull_to_refresh_list);
		inflater = LayoutInflater.from(this);
		mTool = new Tool(this);
		Newlist.clear();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();

		View view = inflater.inflate(R.layout.media_layout, null);

		Mainlayout1 = (LinearLayout) view.findViewById(R.id.Main1);
		Mainlayout2 = (LinearLayout) view.findViewById(R.id.Main2);

		mListView.setOnItemClickListener(listener);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Mode 1 reloads the newest items, any other mode loads the next page
				if (mPullRefreshListView.getCurrentMode() == 1)
					new GetDataTask().execute();
				else
					new GetDataTask_pullUp().execute();
			}
		});
		// Created before the first task starts, since onPostExecute reaches the adapter only
		// through this static field.
		mAdapter = new MediaListAdapter(this);
		mAdapter.setList(list);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		swingBottomInAnimationAdapter.setListView(mListView);
		mListView.setAdapter(swingBottomInAnimationAdapter);

		// Example: 3 held items bring up the spinner and a reload of the newest ten; 6 held items
		// are shown as they are.
		if (list.size() < 5) {
			mPullRefreshListView.setRefreshing();
			new GetDataTask().execute();
		}
	}

	/**
	 * Empties the list and reloads the newest items. Type 2 selects get_type 1 and type 1 selects
	 * get_type 2. Other types leave the list empty. It needs onCreate to have set
	 * mPullRefreshListView.
	 */
	public static void SetRefresh(int type) {
		mPullRefreshListView.setRefreshing();
		Log.v("sdsssssssssssss", type + "");
		// Clearing first gives GetDataTask an empty list, so the reloaded items are appended in
		// server order.
		list.clear();
		mAdapter.notifyDataSetChanged();
		if (type == 2) {
			get_type = 1;
			new GetDataTask().execute();
			Start_is_refresh = false;
		} else if (type == 1) {
			get_type = 2;
			new GetDataTask().execute();
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(MediaActivity.this.getApplicationContext(), ShowActivity.class);

			// The clicked position is one ahead of the list index, so position 4 reads
			// list.get(3); title, time and pic are not passed on.
			intent.putExtra("id", list.get(arg2 - 1).get("id"));
			intent.putExtra("uid", list.get(arg2 - 1).get("uid"));
			intent.putExtra("reply", list.get(arg2 - 1).get("reply"));
			intent.putExtra("yes", list.get(arg2 - 1).get("yes"));
			MediaActivity.this.startActivity(intent);
		}
	};
	static Animation anim;

	/**
	 * Static so both tasks can end the pull; it holds the view from the latest onCreate.
	 */
	static PullToRefreshListView mPullRefreshListView;
	static Tool mTool;
	static MediaListAdapter mAdapter;
}
