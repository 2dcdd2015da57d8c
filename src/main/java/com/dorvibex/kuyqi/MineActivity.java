/*
 * Shows the signed-in user's profile (name, ID, signature and a rounded avatar) and sends taps on
 * its menu entries to other screens. Entries that need a user open LoginActivity when
 * mTool.getUserInfo() returns false. setData runs in onCreate and again in onResume, so the
 * profile is read again each time the screen returns. AsyncLoadImage fetches the avatar in the
 * background, then on the main thread caches it under the uid and draws it. After the image it
 * fetches user info into the shared jsonObjectUser field, and onProgressUpdate applies whatever
 * that field holds when it runs.
 */
package com.dorvibex.kuyqi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.ImageTools;
import com.dorvibex.tools.Tool;
import com.dorvibex.tools.UpdateManager;
import com.dorvibex.view.UTextView;

public class MineActivity extends Activity {

	/**
	 * Shared across AsyncLoadImage runs: written at the end of doInBackground and read in
	 * onProgressUpdate.
	 */
	JSONObject jsonObjectUser = new JSONObject();

	ImageView mImageViewUserFace;
	UTextView mTextViewUserName;

	Tool mTool;
	UpdateManager mUpdateManager;

	/**
	 * One listener serves every menu entry registered in init and picks the action by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TextView10:// 我的发布
				// The post list reads uid, uname, face and signature from its extras in onCreate,
				// so these keys must match PostListActivity.
				if (mTool.getUserInfo()) {
					Intent intent = new Intent(getApplicationContext(),
							PostListActivity.class);

					intent.putExtra("uid", Tool.User.getString("uid"));
					intent.putExtra("uname", Tool.User.getString("uname"));
					intent.putExtra("face", Tool.User.getString("face"));
					intent.putExtra("signature", Tool.User.getString("signature"));

					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.TextView08:// 审核管理
				if (mTool.getUserInfo()) {
					Intent intent = new Intent(getApplicationContext(),
							AuditPostActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.textView5:
				if (!mTool.getUserInfo()) {
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							UserCenterActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.TextView04:
				// The toast is shown only when isHaveNewVersion() returns false after
				// checkUpdateInfo().
				mUpdateManager.checkUpdateInfo();
				if (!mUpdateManager.isHaveNewVersion()) {
					mTool.showToast(
							MineActivity.this,
							"\ufee7\ufbda\ufbde\ufee9\ufe97\ufe98\ufbe9\ufedc\ufbe9\ufeb4\ufef0 \ufe8b\ufeea\ufbd3 \ufef3\ufbe7\ufbd6\ufef0 \ufee7\ufbd8\ufeb3\ufea8\ufe8e \ufe8b\ufbe9\ufedc\ufeea\ufee5");
				}
				break;
			case R.id.TextView05:
				showNoticeDialog();
				break;
			case R.id.TextView06:
				Intent intent = new Intent(getApplicationContext(),
						AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.TextView07:
				intent = new Intent(getApplicationContext(),
						AdviseActivity.class);
				startActivity(intent);
				break;
			case R.id.textViewXarap:
				intent = new Intent(getApplicationContext(),
						Hot_UserActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine);

		// init must run first, because setData and Commond use mTool and the views it looks up.
		init();
		setData();
		Commond();
	}

	private void Commond() {
		// Tapping the name starts a new image load, which also fetches fresh user info in the
		// background.
		mTextViewUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AsyncLoadImage loadTask = new AsyncLoadImage();
				loadTask.execute(Tool.User.getString("face"),
						Tool.User.getString("uid"), mImageViewUserFace);
			}
		});
	}

	private void setData() {
		// When no user is signed in, nothing is set and the views keep their layout contents.
		if (mTool.getUserInfo()) {

			mTextViewUserName.setText(Tool.User.getString("uname"));
			// The tag holds the uid so that onProgressUpdate can check that the view still belongs
			// to the user the task was started for.
			mImageViewUserFace.setTag(Tool.User.getString("uid"));

			TextView mTextViewUid = (TextView) findViewById(R.id.textView4);
			mTextViewUid.setText("ID:" + Tool.User.getString("uid"));

			TextView mTextViewSignature = (TextView) findViewById(R.id.textView3);
			mTextViewSignature.setText(Tool.User.getString("signature"));

			AsyncLoadImage loadTask = new AsyncLoadImage();
			loadTask.execute(Tool.User.getString("face"),
					Tool.User.getString("uid"), mImageViewUserFace);

		}

	}

	private void init() {
		mUpdateManager = new UpdateManager(this);

		mTextViewUserName = (UTextView) findViewById(R.id.textView1);
		mImageViewUserFace = (ImageView) findViewById(R.id.imageView1);

		mTool = new Tool(this);

		((UTextView) findViewById(R.id.TextView10))
				.setOnClickListener(listener);
		
		((UTextView) findViewById(R.id.textViewXarap))
				.setOnClickListener(listener);

		((UTextView) findViewById(R.id.TextView08))
				.setOnClickListener(listener);

		((UTextView) findViewById(R.id.TextView05))
				.setOnClickListener(listener);

		((UTextView) findViewById(R.id.textView5))
				.setOnClickListener(listener);

		((UTextView) findViewById(R.id.TextView04))
				.setOnClickListener(listener);

		((UTextView) findViewById(R.id.TextView06))
				.setOnClickListener(listener);

		((UTextView) findViewById(R.id.TextView07))
				.setOnClickListener(listener);

	}

	/**
	 * Stores a bitmap only when the key is absent, so the first bitmap cached for a uid stays.
	 */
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

				// A path without "http" is treated as relative to Tool.SeverAddressUser; for
				// example "a.jpg" becomes Tool.SeverAddressUser + "a.jpg".
				if (!imgPath.contains("http")) {
					imgPath = Tool.SeverAddressUser + imgPath;
				}
				Drawable d = mTool.imgGetter.getDrawable(imgPath);
				if (d != null) {
					publishProgress(d, key, viewHolder);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Returning here also skips the user-info refresh below.
				return null;
			}

			// 更新用户数据！
			try {
				if (Tool.User != null) {
					JSONObject info = new JSONObject();
					info.put("uid", Tool.User.getString("uid"));
					jsonObjectUser = mTool.Get_Data("get_user_info", info);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			try {
				// jsonObjectUser starts as an empty object, so before a response arrives it holds no
				// result and the signed-in user is kept. A parse failure jumps to the catch and skips
				// drawing the image too.
				if (jsonObjectUser != null && jsonObjectUser.getString("result") != null) {
					JSONObject jsonObject = JSON.parseObject(jsonObjectUser
							.getString("result"));
					Tool.User = jsonObject;
					mTool.SetUserInfo();
				}

				Drawable d = (Drawable) values[0];
				String key = (String) values[1];// cache key: the uid
				ImageView viewHolder = (ImageView) values[2];// Imageview

				// The cast works only for a BitmapDrawable; any other drawable throws, and the
				// catch then skips caching and drawing.
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap bitmap = bd.getBitmap();

				addBitmapToMemoryCache(key, bitmap);

				// Draws only if the view's tag still equals the uid this task was given.
				if (key.equals(viewHolder.getTag().toString())) {
					SetImage(viewHolder, bitmap);
				}

			} catch (Exception e) {

			}
		}
	}

	public void SetImage(ImageView imageView, Bitmap bitmap) {
		// Makes a filtered copy at the same size before rounding the corners with radius 20.
		Bitmap b = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
				bitmap.getHeight(), true);
		b = ImageTools.getRoundedCornerBitmap(b, 20);
		imageView.setImageBitmap(b);
	}

	/**
	 * 
	 * 显示退出login对话框
	 */
	private void showNoticeDialog() {

		// Confirmation dialog: OK dismisses it, calls UserExit and closes this screen; Cancel only
		// dismisses it.
		final Dialog dialogExit = new Dialog(this);
		dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogExit.setContentView(R.layout.dialogorder);
		dialogExit.setTitle("");

		Button btnCall1 = (Button) dialogExit.findViewById(R.id.buttonOk);
		Button btncancel = (Button) dialogExit.findViewById(R.id.buttonCancel);
		TextView mTextView1 = (TextView) dialogExit
				.findViewById(R.id.textView1);
		mTextView1.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/UKIJTuT.ttf"));
		mTextView1.setText("\ufead\ufe8d\ufeb3\ufbe9\ufe98\ufbe9\ufee8\ufefc \ufb7c\ufbe9\ufedc\ufbe9\ufee8\ufeea\ufee3\ufeb4\ufbe9\ufeb0");

		btnCall1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogExit.dismiss();

				try {

					// If UserExit throws, finish() is skipped and the screen stays open.
					mTool.UserExit();
					finish();// 结束
				} catch (Exception e) {
				}

			}
		});

		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogExit.dismiss();
			}
		});

		dialogExit.show();

	}

	@Override
	protected void onResume() {
		// Because onCreate also calls setData, the first start runs setData twice and launches two
		// image tasks.
		setData();
		super.onResume();
	}

}
