/*
 * Lists one user's posts page by page in a pull-to-refresh list and opens a tapped post in
 * ShowActivity. onCreate stores the user id in static state, binds the static row list to a
 * MediaListAdapter wrapped in a slide-in animation adapter, and fetches the first page when fewer
 * than 5 rows are held. A pull from the top runs GetDataTask and a pull from the bottom runs
 * GetDataTask_pullUp. Each calls Tool off the main thread, then back on the main thread turns each
 * JSON item into a string map, appends those not already held, notifies the adapter and closes the
 * refresh indicator.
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
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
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

public class FavoratePostActivity extends Activity {

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	/**
	 * These are static so the static task classes and SetRefresh can reach the view, adapter and
	 * Tool of the most recently created screen.
	 */
	static PullToRefreshListView mPullRefreshListView;
	static Animation anim;
	static MediaListAdapter mAdapter;
	static Tool mTool;
	public static boolean Start_is_refresh = false;
	/**
	 * This is the adapter's backing list, shared by every instance and kept across screens. Each
	 * row is a map with keys id, uid, title, reply, yes, time and pic.
	 */
	static List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	static List<Map<String, String>> Newlist = new ArrayList<Map<String, String>>();
	ListView mListView;
	LayoutInflater inflater;
	static String uid = "";
	String uname ;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_list);
		// uid is static and read by the background tasks, so it must be set before the first task
		// runs. Rows held for another user are dropped first.
		if (!getIntent().getExtras().getString("uid").equals(uid))
			list.clear();
		// The intent must carry a "uid" extra, since the equals check above would otherwise be
		// called on null.
		uid = getIntent().getExtras().getString("uid");
		uname = getIntent().getExtras().getString("uname");
		inflater = LayoutInflater.from(this);
		mTool = new Tool(this);
		Newlist.clear();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(listener);
		// A pull down reloads the first page, a pull up loads the next one.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mPullRefreshListView.getCurrentMode() == 1)
					new GetDataTask().execute();
				else
					new GetDataTask_pullUp().execute();
			}
		});
		mAdapter = new MediaListAdapter(FavoratePostActivity.this);
		mAdapter.setList(list);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				mAdapter);
		swingBottomInAnimationAdapter.setListView(mListView);
		mListView.setAdapter(swingBottomInAnimationAdapter);
		// The list is static. A screen reopened for the same user keeps its earlier rows and only
		// fetches again when it holds fewer than 5.
		if (list.size() < 5) {
			mPullRefreshListView.setRefreshing();
			new GetDataTask().execute();
		}

	}

	static class GetDataTask_pullUp extends
			AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();
			try {
				JSONObject info = new JSONObject();
				info.put("uid", uid);
				// Offset paging: with 10 rows held this sends start 10 and count 10, asking for
				// the page after those held.
				info.put("start", list.size());
				info.put("count", "10");
				// An exception leaves the empty array from above, so onPostExecute adds nothing
				// but still ends the refresh.
				jsonArray = mTool.Get_dataList("dataList", info);
			} catch (Exception e) {
			}

			return jsonArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result != null) {
				try {
					for (int i = 0; i < result.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", result.getJSONObject(i).getString("id"));
						map.put("uid", result.getJSONObject(i).getString("uid"));
						map.put("title", result.getJSONObject(i)
								.getString("title"));
						map.put("reply", result.getJSONObject(i)
								.getString("reply"));
						map.put("yes", result.getJSONObject(i)
								.getString("yes"));
						map.put("time", result.getJSONObject(i)
								.getString("time"));
						map.put("pic", result.getJSONObject(i).getString("pic"));

						// contains compares whole maps, so a row is skipped only when every field
						// equals a held row. The same id with a changed reply count is added
						// again.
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

	static class GetDataTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();
			try {
				JSONObject info = new JSONObject();
				info.put("uid", uid);
				info.put("start", "0");
				info.put("count", "10");
				// The first page comes from "mydataList" at start 0, while later pages use
				// "dataList".
				jsonArray = mTool.Get_dataList("mydataList", info);
			} catch (Exception e) {
			}

			return jsonArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			if (result != null) {
				try {
					for (int i = 0; i < result.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", result.getJSONObject(i).getString("id"));
						map.put("uid", result.getJSONObject(i).getString("uid"));
						map.put("title", result.getJSONObject(i)
								.getString("title"));
						map.put("reply", result.getJSONObject(i)
								.getString("reply"));
						map.put("yes", result.getJSONObject(i)
								.getString("yes"));
						map.put("time", result.getJSONObject(i)
								.getString("time"));
						map.put("pic", result.getJSONObject(i).getString("pic"));

						// Rows not already held are appended after the existing ones, so a reload
						// removes nothing and puts new rows at the bottom.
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

	/**
	 * Needs onCreate to have set mPullRefreshListView. Type 1 reloads the first page and clears
	 * Start_is_refresh. Any other type only shows the refreshing state and starts no task.
	 */
	public static void SetRefresh(int type) {
		mPullRefreshListView.setRefreshing();
		Log.v("sdsssssssssssss", String.valueOf(type));
		switch (type) {
		case 1:
			new GetDataTask().execute();
			Start_is_refresh = false;
			break;
		case 2:
			break;
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(getApplicationContext(),
					ShowActivity.class);
			// The list position is one past the row index, so tapping position 1 opens
			// list.get(0).
			intent.putExtra("id", list.get(arg2 - 1).get("id"));
			intent.putExtra("uid", list.get(arg2 - 1).get("uid"));
			intent.putExtra("reply", list.get(arg2 - 1).get("reply"));
			intent.putExtra("yes", list.get(arg2 - 1).get("yes"));
			startActivity(intent);
		}
	};
}
