/*
 * Sends the text typed as feedback, with the user's uid, under "addAdvise" on a worker thread, and
 * clears the field once the reply's result contains "ok". Tapping send without login info opens
 * LoginActivity instead. The worker stores the reply in jsonObjectReturn before it signals
 * handlerSendReply, and that handler updates the EditText on the main thread.
 */
package com.dorvibex.kuyqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;
import com.dorvibex.view.UTextView;

public class AdviseActivity extends Activity implements View.OnClickListener {
	Tool mTool;
	EditText mEditTextAdvise;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advise);
		
		mEditTextAdvise=(EditText)findViewById(R.id.editadvise);

		// mTool must exist before any click, because onClick calls getUserInfo on it.
		mTool = new Tool(this);
		
		UTextView ButtonSend = (UTextView) findViewById(R.id.bt_right);
		ButtonSend.setOnClickListener(this);
		ImageView BackButton = (ImageView) findViewById(R.id.setting_back_bt);
		BackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.setting_back_bt:
			finish();
			break;
		case R.id.bt_right:
			// When getUserInfo returns false, nothing is sent and the typed text stays in place.
			if(!mTool.getUserInfo())
			{
				intent = new Intent(getApplicationContext(),LoginActivity.class);		
				startActivity(intent);
			}
			else
			{
				// The text is read here on the main thread and handed to the worker, so the worker
				// never touches the view.
				Thread myCommsThreadSendReply = new Thread(new SendReplyThread(Tool.User.getString("uid"),mEditTextAdvise.getText().toString()));
				myCommsThreadSendReply.start();
			}
			break;
		default:
			break;
		}
	}

	JSONObject jsonObjectReturn = new JSONObject();
	class SendReplyThread implements Runnable {
		String content;
		String uid;

		SendReplyThread(String _uid, String _content) {
			uid = _uid;
			content = _content;
		}

		@Override
		public void run() {
			try {
				JSONObject info = new JSONObject();
				info.put("uid", uid);
				info.put("content", content);
				// The reply is stored before the message goes out, so the handler reads this
				// request's reply.
				jsonObjectReturn = mTool.Get_Data("addAdvise",info);
				Message msg = new Message();
				msg.obj = "ok";
				handlerSendReply.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				// "null" fails the handler's contains("ok") test, so the field keeps its text.
				msg.obj = "null";
				handlerSendReply.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	private Handler handlerSendReply = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj.toString().contains("ok")) {
				try {
					// Both the message and the server's result must contain "ok". A missing result
					// throws inside this try and leaves the text unchanged.
					if (jsonObjectReturn != null && jsonObjectReturn.getString("result").contains("ok")) 
					{
						mEditTextAdvise.setText("");
					}
				} catch (Exception e) {

				}
			}
		}
	};
}
