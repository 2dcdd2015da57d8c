/*
 * Steps one at a time through posts that wait for audit. GetDataTask loads up to 20 from
 * "getauditlist", and getNextCurrent advances CurrentIndex, starts threads that fetch the post's
 * content and its author, and passes the post id to SetAuditPost. The two buttons send type "1" or
 * "2" through YesNoThread with a kind taken from the spinner, then move on at once without waiting
 * for the reply. Worker threads write shared fields, jsonObjectContent, jsonObjectUserInfo and
 * drawable, before they message handlers that update the WebView, spinner and author views on the
 * main thread. When the held posts run out, GetDataTaskGoon fetches the next page from
 * list.size().
 */
package com.dorvibex.kuyqi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.adapter.SpinnerAdapter;
import com.dorvibex.tools.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditPostActivity extends FragmentActivity {
	LinearLayout TopLayout;
	LayoutInflater mLayoutInflater;
	Bundle mBundle;
	Tool mTool;
	TextView mTextViewYes;
	TextView mTextViewUserName;
	ImageView mRoundImageView;
	Button ButtonOk;
	Button ButtonNO;
	WebView mWebView;
	String id;
	/**
	 * -1 means no post is shown yet; the first getNextCurrent moves it to 0.
	 */
	int CurrentIndex = -1;
	Spinner mSpinner;
	private ImageLoader mImageLoader;
	Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_audit_post);
		// The order matters: init binds mTool and the views that setdata uses, and Command then
		// attaches listeners to those views.
		init();
		setdata();
		Command();
	}

	/**
	 * 初始化变量
	 * */
	private void init() {
		mBundle = getIntent().getExtras();
		mTool = new Tool(this);

		mLayoutInflater = getLayoutInflater();

		TopLayout = (LinearLayout) findViewById(R.id.MainTop);
		View view = mLayoutInflater.inflate(R.layout.example_top, null);

		FrameLayout hostView = (FrameLayout) view
				.findViewById(R.id.top_new_hot);
		hostView.setVisibility(View.INVISIBLE);
		TopLayout.addView(view);

		mTextViewYes = (TextView) findViewById(R.id.textView3);

		mTextViewUserName = (TextView) findViewById(R.id.UsertextView1);
		mRoundImageView = (ImageView) findViewById(R.id.UserroundImageView);
		ButtonOk = (Button) findViewById(R.id.button2);
		ButtonNO = (Button) findViewById(R.id.button1);
		mWebView = (WebView) findViewById(R.id.webView1);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mWebView
				.getLayoutParams();
		// The WebView's height wraps its content, so the loaded page sets its height in the
		// layout.
		linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		mWebView.setLayoutParams(linearParams);

		mSpinner = (Spinner) findViewById(R.id.spinner1);

		// The spinner is made visible only for hprim "5", but YesNoThread reads its selection for
		// every user.
		if (Tool.User != null && Tool.User.getString("hprim").equals("5"))
			mSpinner.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置分类下拉并加载待审核列表
	 * */
	private void setdata() {
		// This progress dialog is dismissed in GetDataTask.onPostExecute, whether or not the load
		// returned rows.
		mTool.showProgressShow(AuditPostActivity.this);

		SpinnerAdapter mSpinnerAdapter = new SpinnerAdapter(this);

		List<JSONObject> listSpJsonObjects = new ArrayList<JSONObject>();
		JSONObject jsonObject1 = new JSONObject();
		jsonObject1.put("title", "\ufef3\ufbd8\ufee3\ufbd8\ufead");
		
		JSONObject jsonObject2 = new JSONObject();
		jsonObject2.put("title", "\ufe8b\ufbe7\ufedc\ufeae\ufe8d\ufee5");
		
		JSONObject jsonObject3 = new JSONObject();
		jsonObject3.put("title", "\ufbaa\ufbe7\ufedc\ufee4\ufeea\ufe95");
		
		// The three entries are added in spinner order, so positions 0, 1 and 2 are mapped to
		// kinds by getCurrentType.
		listSpJsonObjects.add(jsonObject1);
		listSpJsonObjects.add(jsonObject2);
		listSpJsonObjects.add(jsonObject3);

		mSpinnerAdapter.setList(listSpJsonObjects);
		mSpinner.setAdapter(mSpinnerAdapter);

		new GetDataTask().execute();
	}

	/**
	 * 设置事件
	 * 
	 * */
	private void Command() {
		mRoundImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// jsonObjectPostUser is set to null for posts whose uid is "0", so tapping the
				// avatar then does nothing.
				if (jsonObjectPostUser != null) {
					Intent intent = new Intent(getApplicationContext(),
							PostListActivity.class);
					intent.putExtra("uid", jsonObjectPostUser.getString("uid"));
					intent.putExtra("uname",
							jsonObjectPostUser.getString("uname"));
					intent.putExtra("face",
							jsonObjectPostUser.getString("face"));
					intent.putExtra("signature",
							jsonObjectPostUser.getString("signature"));
					startActivity(intent);
				}
			}
		});

		ButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ButtonOk sends type "1" and ButtonNO sends type "2"; both then advance to the
				// next post.
				SendYesNo("1");
			}
		});
		ButtonNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SendYesNo("2");
			}
		});
	}

	/**
	 * 返回pid
	 * */
	private String getCurrentType(int position) {
		// Any position outside 0 to 2 gives "2", including -1, the value a spinner reports when
		// nothing is selected.
		String ret = "2";
		switch (position) {
		case 0:
			ret = "2";
			break;
		case 1:
			ret = "4";
			break;
		case 2:
			ret = "3";
			break;

		}
		return ret;
	}

	/**
	 * 获取下一条贴
	 * */
	private void getNextCurrent() {
		try {
			// When another loaded post follows, it advances. Otherwise it fetches the next page,
			// whose onPostExecute calls this method again when the page brought new posts.
			if (list.size() > CurrentIndex + 1) {
				CurrentIndex++;
				// A uid of "0" means no author is fetched; any other uid starts a
				// CommsThreadUserInfo lookup.
				if (!list.get(CurrentIndex).get("uid").equals("0")) {
					Thread myCommsThreadUser = new Thread(new CommsThreadUserInfo(
							list.get(CurrentIndex).get("uid")));
					myCommsThreadUser.start();
				} else {
					mTextViewUserName.setText("\ufee7\ufeea\ufbde\ufead\ufee9\ufee1");
					// Nothing of the previous post's author stays on screen or behind the avatar.
					mTextViewYes.setText("");
					mRoundImageView.setImageResource(R.drawable.user);
					jsonObjectPostUser = null;
				}
				// The content is fetched for every post, whether or not it has an author.
				Thread myCommsThread = new Thread(new CommsThreadContent(list
						.get(CurrentIndex).get("id")));
				myCommsThread.start();
				// Passes the id of the post now shown to Tool; both list tasks send
				// mTool.getAuditPost() as their id.
				mTool.SetAuditPost(list.get(CurrentIndex).get("id"));
			} else {
				// This path runs when CurrentIndex is already at the last held post, or the list
				// is empty.
				new GetDataTaskGoon().execute();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 提交数据
	 * 
	 * */
	private void SendYesNo(String type) {
		// Without login info no verdict is sent and the shown post does not change.
		if (!mTool.getUserInfo()) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
		} else {
			try {
				// With CurrentIndex at -1, list.get throws, the catch skips the send, and
				// getNextCurrent below still runs.
				if (list.size() > CurrentIndex) {
					// The post id is read here, before the advance below, so the verdict stays
					// with the post that was on screen.
					Thread myCommsThreadUser = new Thread(new YesNoThread(
							list.get(CurrentIndex).get("id"), type));
					myCommsThreadUser.start();
				}
			} catch (Exception e) {

			}

			// The next post is shown at once, without waiting for the server's reply to the
			// verdict.
			getNextCurrent();
		}
	}

	/**
	 * 提交审核结果
	 * */
	class YesNoThread implements Runnable {
		String postid;
		String type;

		YesNoThread(String _postid, String _type) {
			postid = _postid;
			type = _type;
		}

		@Override
		public void run() {
			try {
				JSONObject info = new JSONObject();
				info.put("postid", postid);
				info.put("type", type);
				info.put("uid", Tool.User.getString("uid"));
				info.put("hprim", Tool.User.getString("hprim"));
				// kind reflects the spinner at the moment the thread runs, and handlerContent may
				// have set that selection from the post's pid.
				info.put("kind",
						getCurrentType(mSpinner.getSelectedItemPosition()));
				JSONObject jsonObject = mTool.Get_Data("userAuditPost", info);
				Message msg = new Message();
				msg.obj = "ok" + jsonObject.toJSONString();
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = "null";
				e.printStackTrace();
			}
		}
	}

	class CommsThreadContent implements Runnable {
		String id;

		CommsThreadContent(String _id) {
			id = _id;
		}

		@Override
		public void run() {
			try {
				JSONObject info = new JSONObject();
				info.put("id", id);
				// The reply is stored before the handler is messaged, so handlerContent reads it.
				jsonObjectContent = mTool.Get_Data("get_content", info);
				Message msg = new Message();
				msg.obj = "ok";
				handlerContent.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = "null";
				handlerContent.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	JSONObject jsonObjectReolyReturn = new JSONObject();
	JSONObject jsonObjectUserInfo = new JSONObject();
	/**
	 * These fields are written by worker threads and read by the handlers on the main thread after
	 * each message.
	 */
	JSONObject jsonObjectContent = new JSONObject();
	JSONArray jsonArrayReply = new JSONArray();
	/**
	 * Posts are held in fetch order, and CurrentIndex points into this list.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	Map<String, String> userMap = new HashMap<String, String>();
	/**
	 * Starts as an empty object; handlerUserinfo replaces it with the author's data, and
	 * getNextCurrent sets it to null for posts whose uid is "0".
	 */
	JSONObject jsonObjectPostUser = new JSONObject();

	private Handler handlerContent = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj.toString().contains("ok")) {
				try {
					if (jsonObjectContent != null) {
						// The result field holds JSON text, which is parsed again here.
						JSONObject jsonObject = JSON.parseObject(jsonObjectContent
								.getString("result"));
						String pic = "";
						// The picture is passed to getHtml only for pid "4"; any other pid passes
						// an empty string.
						if (jsonObject.getString("pid").equals("4"))
							pic = jsonObject.getString("pic");
						mWebView.loadDataWithBaseURL(
								null,
								Tool.getHtml(
										Tool.Reshape(jsonObject.getString(
												"content").trim()), pic),
								"text/html", "utf-8", null);
						
						// The spinner selection follows the post's pid as getCurrentType reads it:
						// 2 selects 0, 4 selects 1, 3 selects 2. Any other pid leaves the
						// selection as it was.
						if (jsonObject.getString("pid").equals("2"))
							mSpinner.setSelection(0);
						else if (jsonObject.getString("pid").equals("3"))
							mSpinner.setSelection(2);
						else if (jsonObject.getString("pid").equals("4"))
							mSpinner.setSelection(1);
					}
				} catch (Exception e) {

				}
			}
		}
	};

	class CommsThreadUserInfo implements Runnable {
		String uid;

		CommsThreadUserInfo(String _uid) {
			uid = _uid;
		}

		@Override
		public void run() {
			try {
				JSONObject info = new JSONObject();
				info.put("uid", uid);
				jsonObjectUserInfo = mTool.Get_Data("get_userinfo", info);
				Message msg = new Message();
				// The same result text is parsed here to find the face path, which is appended to
				// Tool.SeverAddressUser.
				JSONObject JsonObject = JSON
						.parseObject(jsonObjectUserInfo.getString("result"));
				String face = JsonObject.getString("face");
				String imageString = Tool.SeverAddressUser + face;
				// The drawable is loaded on this worker thread, and only handlerUserinfo places it
				// in the view.
				drawable = mTool.imgGetter.getDrawable(imageString);
				msg.obj = "ok";
				// "ok" is sent only after drawable is set; any exception before this point sends
				// "null", and the views are left as they are.
				handlerUserinfo.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = "null";
				handlerUserinfo.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	private Handler handlerUserinfo = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj.toString().contains("ok")) {
				try {
					if (jsonObjectUserInfo != null) {
						// This parsed author object is what the avatar tap reads for
						// PostListActivity.
						jsonObjectPostUser = JSON
								.parseObject(jsonObjectUserInfo
										.getString("result"));

						mTextViewYes.setText(jsonObjectPostUser
								.getString("yes"));
						mTextViewUserName.setText(jsonObjectPostUser.getString("uname"));
						// A null drawable leaves the image that is already shown.
						if (drawable != null)
							mRoundImageView.setImageDrawable(drawable);
					}
				} catch (Exception e) {

				}
			}
		}
	};

	class GetDataTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();
			try {

				JSONObject info = new JSONObject();
				// The first page always starts at 0 and asks for 20 posts.
				info.put("id",mTool .getAuditPost());
				info.put("start", "0");
				info.put("count", "20");
				jsonArray = mTool.Get_dataList("getauditlist", info);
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
						map.put("pic", result.getJSONObject(i).getString("pic"));
						// contains compares maps by content, so a post equal in all seven fields
						// is not added twice.
						if (!list.contains(map))
							list.add(map);
					}
					// Shows the first post. If the page was empty, getNextCurrent starts
					// GetDataTaskGoon from start 0, and an empty reply to that ends the chain.
					getNextCurrent();
				} catch (Exception e) {
				}
			}
			mTool.showProgressDismiss();
			super.onPostExecute(result);
		}
	}

	class GetDataTaskGoon extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = new JSONArray();
			try {

				JSONObject info = new JSONObject();
				info.put("id", mTool.getAuditPost());
				// Paging continues from the count held, so with 20 posts held the next request
				// asks from 20.
				info.put("start", list.size());
				info.put("count", "20");
				jsonArray = mTool.Get_dataList("getauditlist", info);
			} catch (Exception e) {

			}
			return jsonArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result != null) {
				try {
					int held = list.size();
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
						map.put("pic", result.getJSONObject(i).getString("pic"));
						if (!list.contains(map))
							list.add(map);
					}
					// Only a page that brought new posts goes on; an empty page or one of posts
					// already held would ask for the same page again without end.
					if (list.size() > held)
						getNextCurrent();
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
	}

}
