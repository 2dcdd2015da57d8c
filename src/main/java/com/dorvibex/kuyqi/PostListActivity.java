/*
 * Shows one user's posts in a pull-to-refresh list under a header with that user's name, signature
 * and avatar, all taken from the intent extras. The list, adapter, tool, uid and list view are
 * static, so the static SetRefresh and the static data tasks can reach them without an instance.
 * onCreate clears the lists because static fields outlive an earlier instance. Mode 1 runs
 * GetDataTask, which requests "mydataList" from offset 0. Any other mode runs GetDataTask_pullUp,
 * which requests "dataList" after the rows already held. Both tasks append unseen rows, notify the
 * adapter and end the refresh.
 */
package com.dorvibex.kuyqi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.dorvibex.adapter.MediaListAdapter;
import com.dorvibex.kuyqi.lib.PullToRefreshBase;
import com.dorvibex.kuyqi.lib.PullToRefreshListView;
import com.dorvibex.tools.ImageTools;
import com.dorvibex.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostListActivity extends Activity {

	static Animation anim;

	LayoutInflater inflater;
	
	/**
	 * SetRefresh resets this to false after starting a reload for code 1.
	 */
	public static boolean Start_is_refresh = false;

	// 右上角选项
	static final int MENU_MANUAL_REFRESH = 0;

	static final int MENU_DISABLE_SCROLL = 1;

	ListView mListView;
	static PullToRefreshListView mPullRefreshListView;

	/**
	 * Backing rows shared with mAdapter; each map holds the keys id, uid, title, reply, yes, time
	 * and pic.
	 */
	static List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	static List<Map<String, String>> Newlist = new ArrayList<Map<String, String>>();

	static MediaListAdapter mAdapter;
	static Tool mTool;

	/**
	 * Static so the static data tasks can send it with each request.
	 */
	static String uid = "";
	
	ImageView mImageViewUserFace;

	String uname;
	String signature;
	String face;
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos,
				long arg3) {
			switch (view.getId()) {

			default:
				// 打开Show
				Intent intent = new Intent(getApplicationContext(),
						ShowActivity.class);
				// The position is offset by one, so pos 1 opens list.get(0); position 0 is not
				// treated as a post row.
				intent.putExtra("id", list.get(pos-1).get("id"));// 文章id
				intent.putExtra("uid", list.get(pos-1).get("uid"));// 用户id
				intent.putExtra("reply", list.get(pos-1).get("reply"));
				intent.putExtra("yes", list.get(pos-1).get("yes"));
				
				startActivity(intent);
				break;
			}

		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_list);

		// getExtras() must return the bundle that MineActivity fills with uid, uname, signature
		// and face.
		uid = getIntent().getExtras().getString("uid");
		uname = getIntent().getExtras().getString("uname");
		signature = getIntent().getExtras().getString("signature");
		face = getIntent().getExtras().getString("face");

		inflater = LayoutInflater.from(this);
		mTool = new Tool(this);

		Newlist.clear();
		list.clear();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();

		mListView.setOnItemClickListener(listener);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {

						// getCurrentMode() decides which task runs; both tasks end by calling
						// onRefreshComplete.
						if (mPullRefreshListView.getCurrentMode() == 1) {
							new GetDataTask().execute();
						} else {
							new GetDataTask_pullUp().execute();
						}
					}
				});
		
		mAdapter = new MediaListAdapter(this);
		mAdapter.setList(list);
		
		// The wrapper animates rows from the adapter and is given the ListView before it becomes
		// the list's adapter.
		SwingBottomInAnimationAdapter    mSwingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		mSwingBottomInAnimationAdapter.setListView(mListView);
		mListView.setAdapter(mSwingBottomInAnimationAdapter);
		// list was just cleared, so its size is 0 here and the first load always starts.
		if (list.size() < 5) {
			mPullRefreshListView.setRefreshing();

			// 如果动态太少则开始加载
			new GetDataTask().execute();
		}

		mImageViewUserFace = (ImageView) findViewById(R.id.imageView1);
		
		TextView mTextViewName = (TextView) findViewById(R.id.textView1);
		mTextViewName.setText(uname);
		
		TextView mTextViewSignature = (TextView) findViewById(R.id.textView3);
		mTextViewSignature.setText(signature);
		
		mImageViewUserFace.setTag(uid);
		
		AsyncLoadImage loadTask = new AsyncLoadImage();
		loadTask.execute(face,uid,mImageViewUserFace);
		
		
	}
	
	
	
	/**
	 * Always shows the refresh spinner; only code 1 also starts a reload from offset 0, and any
	 * other code starts no task.
	 */
	public static void SetRefresh(int code){
		mPullRefreshListView.setRefreshing();
		Log.v("sdsssssssssssss", String.valueOf(code));
		if (code ==2) {
			
		}else {
			if (code ==1) {
				new GetDataTask().execute();
				Start_is_refresh = false;
			}
			
		}
	}
	
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mTool.getChache().put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromMemCache(String key) {
		return mTool.getChache().get(key);
	}
	
	/**
	 * 异步加载图片
	 * 
	 */
	class AsyncLoadImage extends AsyncTask<Object, Object, Void> {

		@Override
		protected Void doInBackground(Object... params) {

			try {
				String imgPath = params[0].toString();// Image url
				String key = (String) params[1];// cache key: the uid
				ImageView viewHolder = (ImageView) params[2];// Imageview

				// A relative path gets the Tool.SeverAddressUser prefix, as in MineActivity.
				if (!imgPath.contains("http")) {
					imgPath = Tool.SeverAddressUser + imgPath;
				}
				String imgUrl = imgPath;
				Drawable d = mTool.imgGetter.getDrawable(imgUrl);
				if (d != null) {
					publishProgress(d, key, viewHolder);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			try {
		
				Drawable d = (Drawable) values[0];
				String key = (String) values[1];// cache key: the uid
				ImageView viewHolder = (ImageView) values[2];// Imageview

				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap bitmap = bd.getBitmap();

				addBitmapToMemoryCache(key, bitmap);

				// onCreate sets the tag to uid, so the image is drawn only while the view still
				// shows that user.
				if (key.equals(viewHolder.getTag().toString())) {
					SetImage(viewHolder, bitmap);
				}

			} catch (Exception e) {

			}
		}
	}

	public void SetImage(ImageView imageView, Bitmap bitmap) {

		int mDesiredWidth = bitmap.getWidth();
		int mDesiredHeight = bitmap.getHeight();
		Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, mDesiredWidth,
				mDesiredHeight, true);
		// The corner radius is 0x0f, which is 15.
		mBitmap = ImageTools.getRoundedCornerBitmap(mBitmap, 0x0f);
		imageView.setImageBitmap(mBitmap);

	}

	// 下拉刷新
	static class GetDataTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			// Starts empty, so a failed request returns an empty array and onPostExecute adds no
			// rows.
			JSONArray jsonArray = new JSONArray();
			try {

				JSONObject info = new JSONObject();
				info.put("uid", uid);
				// start and count are sent as strings, which asks for the first 10 posts.
				info.put("start", "0");
				info.put("count", "10");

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
						map.put("id", result.getJSONObject(i).getString("id"));// 0
						map.put("uid", result.getJSONObject(i).getString("uid"));// 1
						map.put("title",
								result.getJSONObject(i).getString("title"));// 2
						map.put("reply",
								result.getJSONObject(i).getString("reply"));// 3
						map.put("yes", result.getJSONObject(i).getString("yes"));// 4
						map.put("time", result.getJSONObject(i).getString("time"));// 5
						map.put("pic", result.getJSONObject(i).getString("pic"));// 6

						// HashMap equality compares all seven entries, so a row identical to a
						// held one is skipped; new rows are appended at the end.
						if (!list.contains(map)) {
							list.add(map);
						}
					}
					// If reading any item throws, the catch skips this notify, but rows added
					// before that item stay in list.
					mAdapter.notifyDataSetChanged();

				} catch (Exception e) {
				}
			}

			// Runs on every outcome, including null or failed results, so the spinner always
			// stops.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	// 上拉加载更多
	static class GetDataTask_pullUp extends
			AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {

			JSONArray jsonArray = new JSONArray();
			try {

				JSONObject info = new JSONObject();
				info.put("uid", uid);
				// The offset is the number of rows held; with 10 rows the request asks for the
				// posts after the 10th. It is sent as an integer, while count is a string.
				info.put("start", list.size());
				info.put("count", "10");

				// This task asks for "dataList", not the "mydataList" that GetDataTask uses.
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
						map.put("id", result.getJSONObject(i).getString("id"));// 0
						map.put("uid", result.getJSONObject(i).getString("uid"));// 1
						map.put("title",
								result.getJSONObject(i).getString("title"));// 2
						map.put("reply",
								result.getJSONObject(i).getString("reply"));// 3
						map.put("yes", result.getJSONObject(i).getString("yes"));// 4
						map.put("time", result.getJSONObject(i).getString("time"));// 5
						map.put("pic", result.getJSONObject(i).getString("pic"));// 6

						if (!list.contains(map)) {
							list.add(map);
						}
					}
					mAdapter.notifyDataSetChanged();

				} catch (Exception e) {
				}
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}// end asynctask

}
