/*
 * Shows a pull-to-refresh list of posts that are fetched from "dataList" in pages of 10, and opens
 * ShowActivity for a tapped row. The list, adapter, tool and view are static and shared with the
 * static SetRefresh and GetDataTask, so onCreate must run before either is used. A task with
 * ref_type 1 asks from start 0 and merges rows at the top of a held list. Any other ref_type asks
 * from the current list size and appends. Every request sends get_type, which SetRefresh switches.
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
import com.dorvibex.adapter.AppListAdapter;
import com.dorvibex.kuyqi.lib.PullToRefreshBase;
import com.dorvibex.kuyqi.lib.PullToRefreshListView;
import com.dorvibex.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppActivity extends ListActivity implements
		OnDismissCallback {

	public static PullToRefreshListView mPullRefreshListView;
	static AppListAdapter mAdapter;
	static Tool mTool;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	/**
	 * Being static, the rows outlive the activity, and onCreate loads again only when fewer than 5
	 * are held.
	 */
	static List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	static int get_type = 1;
	public static boolean Start_is_refresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_to_refresh_list);
		mTool = new Tool(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull's current mode is passed as ref_type. GetDataTask treats 1 as a reload
				// from the top and any other value as the page after the held rows.
				new GetDataTask(mPullRefreshListView.getCurrentMode()).execute();

			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(listener);
		mAdapter = new AppListAdapter(this);
		mAdapter.setList(list);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				mAdapter);
		swingBottomInAnimationAdapter.setListView(actualListView);
		actualListView.setAdapter(swingBottomInAnimationAdapter);

		// For example, with 3 rows held a first-page load starts; with 12 rows held they are shown
		// as they are.
		if (list.size() < 5) {
			mPullRefreshListView.setRefreshing();
			new GetDataTask(1).execute();
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getApplicationContext(),
					ShowActivity.class);
			// The row at view position p is read from list entry p - 1.
			intent.putExtra("id", list.get(position - 1).get("id"));
			intent.putExtra("uid", list.get(position - 1).get("uid"));
			intent.putExtra("reply", list.get(position - 1).get("reply"));
			intent.putExtra("yes", list.get(position - 1).get("yes"));
			startActivity(intent);

		}
	};

	/**
	 * 清空列表并按类型重新加载
	 * */
	public static void SetRefresh(int type) {
		// Type 2 sets get_type to 1 and clears Start_is_refresh, type 1 sets get_type to 2, and
		// both reload from start 0. Any other type empties the list and shows refreshing but
		// starts no load.
		mPullRefreshListView.setRefreshing();
		Log.v("sdsssssssssssss", String.valueOf(type));
		// The list is emptied before the task runs, so its onPostExecute sees no held rows and
		// appends the results in order.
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

	static class GetDataTask extends AsyncTask<Void, Void, JSONArray> {
		int ref_type;

		GetDataTask(int _ref_type) {
			ref_type = _ref_type;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			// If the request throws, this empty array is returned, so onPostExecute adds nothing
			// but still ends the refresh.
			JSONArray jsonArray = new JSONArray();
			try {

				JSONObject info = new JSONObject();
				info.put("lasttime", "0");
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
			if (result != null) {
				try {
					// The check runs once before the loop, so rows added in this pass do not
					// change the mode.
					boolean ishavdata = false;
					if (list != null && list.size() > 0)
						ishavdata = true;
					int top = 0;
					for (int i = 0; i < result.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", result.getJSONObject(i).getString("id"));
						map.put("uid", result.getJSONObject(i)
								.getString("uid"));
						map.put("title",
								result.getJSONObject(i).getString("title"));
						map.put("reply",
								result.getJSONObject(i).getString("reply"));
						map.put("yes",
								result.getJSONObject(i).getString("yes"));
						map.put("time",
								result.getJSONObject(i).getString("time"));
						// On a refresh (ref_type 1) into a non-empty list, new rows go in at the top
						// in result order: [a, b, c] gives a, b, c, followed by the old rows. A row
						// already held (same id) is replaced in place. Paged loads append in order.
						if (ishavdata && ref_type == 1) {
							top = Tool.putRow(list, map, top);
						} else {
							// contains compares maps by content, so a row equal in all six fields
							// is skipped and one that differs in any field is added.
							if (!list.contains(map))
								list.add(map);
						}
					}
					// The adapter is notified once, after all rows are in.
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}

			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDismiss(ListView listView, int[] reverseSortedPositions) {

	}
}
