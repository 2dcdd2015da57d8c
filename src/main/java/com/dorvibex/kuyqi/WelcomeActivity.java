/*
 * Shows a welcome screen that fetches a text over the network, displays it and counts down before
 * opening MainActivity. CommsThread stores the raw reply in OneYumur and signals handler. handler
 * shows up to 600 characters of the reply's result.content, sets delaytime to one second per 20
 * characters and posts task. task ticks once a second and opens MainActivity at zero; a tap on the
 * text opens it at once.
 */
package com.dorvibex.kuyqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity {
	TextView mTextView;
	Tool mTool;
	LinearLayout mLinearLayout;
	/**
	 * Raw reply written by CommsThread before it signals handler.
	 */
	String OneYumur = "";
	Handler mHandler = new Handler();
	/**
	 * Countdown in seconds, decremented by task before each check.
	 */
	int delaytime = 0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.obj.toString().contains("ok") && !OneYumur.equals("")) {
					mLinearLayout.setBackgroundResource(R.drawable.welcome_b);
					// The reply is parsed twice: the outer object's "result" string is itself
					// parsed as an object.
					JSONObject result = JSON.parseObject(JSON.parseObject(
							OneYumur).getString("result"));
					String Content = result.getString("content");
					if(Content.length() > 600){
					Content = Content.substring(0, 600);}
					mTextView.setText(Content);
					//显示时间（秒）
					delaytime = Content.length() / 20;
				}
			} catch (Exception e) {
			}
			// The countdown starts on every reply. After a failed or empty fetch, or any parse
			// failure, delaytime is still 0, so MainActivity opens on the first run.
			mHandler.post(task);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		mTextView = (TextView) findViewById(R.id.textView1);
		mLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
		mTool = new Tool(this);
		// Without a network a toast is shown and MainActivity opens at once. The quote fetch and
		// tap-to-skip are set up only when connected.
		if (!mTool.isNetworkConnected()) {
			mTool.showToast(this,
					"\ufe97\ufbe7\ufee0\ufed4\ufbd8\ufee5 \ufe97\ufeee\ufead\ufecf\ufe8e \ufe8b\ufbd8\ufefb\ufee7\ufee4\ufbe9\ufed0\ufe8e\ufee5");
			mHandler.post(task);
		} else {
			Thread myCommsThread = new Thread(new CommsThread());
			myCommsThread.start();
			mTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);// 创建Intent对象
					startActivity(intent);
					// Removes the pending countdown so MainActivity is not started a second time
					// when task fires.
					mHandler.removeCallbacks(task);
					WelcomeActivity.this.finish();
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		// A screen left during the countdown opens nothing afterwards.
		mHandler.removeCallbacks(task);
		super.onDestroy();
	}

	Runnable task = new Runnable() {
		public void run() {
			// The decrement comes before the check, so a start value of 1 or less opens
			// MainActivity without any delay.
			delaytime--;
			if (delaytime > 0) {
				mHandler.postDelayed(this, 1000);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);// 创建Intent对象
				startActivity(intent);
				mHandler.removeCallbacks(task);
				WelcomeActivity.this.finish();
			}
		}
	};

	class CommsThread implements Runnable {

		@Override
		public void run() {

			try {
				// A blocking fetch, which is why it runs on this worker thread and not the UI
				// thread.
				OneYumur = mTool
						.Function("http://api.quotes.example?param=API_PARAM_PLACEHOLDER");
				Message msg = new Message();

				msg.obj = "ok";
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = "null";
				handler.sendMessage(msg);
				e.printStackTrace();
			}

		}

	}

}
