/*
 * Shows users from the "getHotUser" service in a pull-to-refresh list backed by a
 * User_ListAdapter. onCreate wires the pull listener and fetches when fewer than 5 users are held.
 * A top pull runs GetDataTask from start 0, and a bottom pull runs GetDataTask_pullUp from the
 * count already held. Both tasks fetch through the static Tool off the main thread, then append
 * the items not already held, notify the adapter and close the refresh indicator.
 */
package com.dorvibex.kuyqi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.dorvibex.adapter.User_ListAdapter;
import com.dorvibex.kuyqi.lib.PullToRefreshBase;
import com.dorvibex.kuyqi.lib.PullToRefreshListView;
import com.dorvibex.tools.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Hot_UserActivity extends Activity {

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static PullToRefreshListView mPullRefreshListView;
	static Animation anim;
	static User_ListAdapter mAdapter;
	static Tool mTool;
	public static boolean Start_is_refresh = false;
	/**
	 * Items are kept as the JSONObjects the server returned. The list is static and shared by
	 * every instance and both tasks, so it survives the screen being reopened.
	 */
	static List<JSONObject> list = new ArrayList<JSONObject>();
	static List<Map<String, String>> Newlist = new ArrayList<Map<String, String>>();
	ListView mListView;
	LayoutInflater inflater;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hot__user);
		inflater = LayoutInflater.from(this);
		mTool = new Tool(this);
		Newlist.clear();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// mode 1: pulled from the top, reload from the start
				if (mPullRefreshListView.getCurrentMode() == 1)
					new GetDataTask().execute();
				else
					new GetDataTask_pullUp().execute();
			}
		});
		mAdapter = new User_ListAdapter(Hot_UserActivity.this);
		mAdapter.setList(list);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				mAdapter);
		swingBottomInAnimationAdapter.setListView(mListView);
		mListView.setAdapter(swingBottomInAnimationAdapter);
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
				info.put("start", "0");
				// The first page asks for up to 100 users, while later pages ask for 10. After 100
				// are held, a pull up sends start 100 and count 10.
				info.put("count", "100");
				jsonArray = mTool.Get_dataList("getHotUser", info);
			} catch (Exception e) {
			}

			return jsonArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			if (result != null) {
				try {
					for (int i = 0; i < result.size(); i++) {
						JSONObject map = result.getJSONObject(i);
						// Items equal to one already held are skipped, so a reload appends only
						// new users at the end and removes none.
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
	static class GetDataTask_pullUp extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();
			try {
				JSONObject info = new JSONObject();
				// An exception here leaves the empty array, so onPostExecute adds nothing and only
				// closes the refresh indicator.
				info.put("start", list.size());
				info.put("count", "10");
				jsonArray = mTool.Get_dataList("getHotUser", info);
			} catch (Exception e) {
			}

			return jsonArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			if (result != null) {
				try {
					for (int i = 0; i < result.size(); i++) {
						JSONObject map = result.getJSONObject(i);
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
}
