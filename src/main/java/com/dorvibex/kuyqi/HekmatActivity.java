/*
 * Shows a feed from the "dataList" service in a pull-to-refresh list and opens a tapped item in
 * ShowActivity. The row list, adapter, view, Tool and get_type are static, so the static task
 * classes and SetRefresh share them with the last created screen. A top pull runs GetDataTask for
 * the first 10 rows, which inserts them at the top when rows are already held. A bottom pull runs
 * GetDataTask_pullUp for the next 10 after those held and appends them. SetRefresh empties the
 * list, picks get_type and reloads, and onCreate fetches only when fewer than 5 rows are held.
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

public class HekmatActivity extends ListActivity implements OnDismissCallback {
	public static PullToRefreshListView mPullRefreshListView;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static Tool mTool;
	static List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Sent as "get_type" with every request. It starts at 1 and only SetRefresh changes it.
	 */
	static int get_type = 1;
	public static boolean Start_is_refresh = false;
	static TextListAdapter mAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pull_to_refresh_list);

		mTool = new Tool(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {

						// mode 1: pulled from the top, reload newest items
						if (mPullRefreshListView.getCurrentMode() == 1)
							new GetDataTask().execute();
						else
							new GetDataTask_pullUp().execute();
					}
				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(listener);
		mAdapter = new TextListAdapter(this);
		mAdapter.setList(list);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				mAdapter);
		swingBottomInAnimationAdapter.setListView(actualListView);
		actualListView.setAdapter(swingBottomInAnimationAdapter);

		if (list.size() < 5) {
			mPullRefreshListView.setRefreshing();
			new GetDataTask().execute();
		}
	}

	static class GetDataTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();
			try {
				JSONObject info = new JSONObject();
				// First-page requests fix lasttime and start at "0". Both tasks send "type" 3
				// unchanged.
				info.put("lasttime", "0");
				info.put("start", "0");
				info.put("count", "10");
				info.put("type", 3);
				info.put("get_type", get_type);
				jsonArray = mTool.Get_dataList("dataList", info);
			} catch (Exception e) {
			}

			return jsonArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			try {
				// If rows already exist, new ones go in on top in server order: A, B, C shows as
				// A, B, C above the old rows. A row already held (same id) is replaced in place.
				boolean ishavdata = false;
				if (list != null && list.size() > 0)
					ishavdata = true;
				int top = 0;

				// A null result throws inside the try, so the list is left as it was and the
				// refresh indicator below still closes.
				for (int i = 0; i < result.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", result.getJSONObject(i).getString("id"));
					map.put("uid", result.getJSONObject(i).getString("uid"));
					map.put("title", result.getJSONObject(i).getString("title"));
					map.put("reply", result.getJSONObject(i).getString("reply"));
					map.put("yes", result.getJSONObject(i).getString("yes"));
					map.put("time", result.getJSONObject(i).getString("time"));

					if (ishavdata) {
						top = Tool.putRow(list, map, top);
					} else {
						// With an empty list, rows are appended in server order, skipping any
						// whose every field equals a row already added.
						if (!list.contains(map))
							list.add(map);
					}

				}
				mAdapter.notifyDataSetChanged();

			} catch (Exception e) {
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	static class GetDataTask_pullUp extends
			AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();
			try {
				JSONObject info = new JSONObject();
				info.put("lasttime", "0");
				// Offset paging: with 20 rows held this sends start 20 and count 10.
				info.put("start", list.size());
				info.put("count", "10");
				info.put("type", 3);
				info.put("get_type", get_type);
				jsonArray = mTool.Get_dataList("dataList", info);
			} catch (Exception e) {
			}

			return jsonArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			try {
				for (int i = 0; i < result.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", result.getJSONObject(i).getString("id"));
					map.put("uid", result.getJSONObject(i).getString("uid"));
					map.put("title", result.getJSONObject(i).getString("title"));
					map.put("reply", result.getJSONObject(i).getString("reply"));
					map.put("yes", result.getJSONObject(i).getString("yes"));
					map.put("time", result.getJSONObject(i).getString("time"));

					// Later pages always go at the end, unlike the top insertion the first-page
					// task does.
					if (!list.contains(map))
						list.add(map);

				}
				mAdapter.notifyDataSetChanged();

			} catch (Exception e) {
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Needs onCreate to have set the static view and adapter. Clearing the list first makes
	 * GetDataTask see no rows, so it appends in server order instead of inserting at the top.
	 */
	public static void SetRefresh(int type) {
		mPullRefreshListView.setRefreshing();
		Log.v("sdsssssssssssss", String.valueOf(type));
		list.clear();
		mAdapter.notifyDataSetChanged();
		switch (type) {
		// Type 2 loads with get_type 1 and type 1 loads with get_type 2. Only type 2 clears
		// Start_is_refresh, and any other type leaves the list empty with no task started.
		case 2:
			get_type = 1;
			new GetDataTask().execute();
			Start_is_refresh = false;
			break;
		case 1:
			get_type = 2;
			new GetDataTask().execute();
			break;
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(getApplicationContext(),
					ShowActivity.class);
			// Position is one past the row index, so position 1 opens list.get(0).
			intent.putExtra("id", list.get(arg2 - 1).get("id"));
			intent.putExtra("uid", list.get(arg2 - 1).get("uid"));
			intent.putExtra("reply", list.get(arg2 - 1).get("reply"));
			intent.putExtra("yes", list.get(arg2 - 1).get("yes"));
			startActivity(intent);
		}

	};

	/**
	 * Needed for OnDismissCallback; the body does nothing.
	 */
	@Override
	public void onDismiss(ListView arg0, int[] arg1) {
	}

}
