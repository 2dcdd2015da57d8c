/*
 * Runs a version check off the main thread. It fetches the server's version and download address
 * through Tool and compares the version with the installed versionCode. It stores the outcome in a
 * field shared by all instances and, if the server's version is newer, posts a dialog to the main
 * looper. The dialog's OK button opens the address with ACTION_VIEW.
 */
package com.dorvibex.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.kuyqi.R;

/**
 * Asks the server for the latest version and, when it is newer than the app's versionCode,
 * offers the download in a dialog.
 */
public class UpdateManager {
	private Context mContext;
	private Handler mHandler;
	/**
	 * What the latest finished check found, kept once for the whole app rather than per
	 * instance, so a new instance (Mine's) answers with what the start-up check found; false
	 * before any.
	 */
	private static volatile boolean haveNewVersion = false;

	public UpdateManager(Context context) {
		mContext = context;
		// Bound to the main looper so that the dialog is built on the UI thread, even though the
		// check runs on another thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	public boolean isHaveNewVersion() {
		return haveNewVersion;
	}

	/**
	 * Runs the check on a new thread; the dialog, if any, shows on the main thread. The answer
	 * of "version" is {"result": {"version": versionCode, "url": download address}}.
	 */
	public void checkUpdateInfo() {
		new Thread(new Runnable() {
			public void run() {
				boolean newer = false;
				String url = null;
				try {
					JSONObject answer = new Tool(mContext).getData("version");
					// A null answer throws here and, like any other failure, ends as no new
					// version.
					JSONObject result = answer.getJSONObject("result");
					if (result != null) {
						int serverVersion = result.getIntValue("version");
						url = result.getString("url");
						int appVersion = mContext.getPackageManager()
								.getPackageInfo(mContext.getPackageName(), 0).versionCode;
						newer = serverVersion > appVersion;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Written even when false, so a later failed check clears an earlier finding.
				haveNewVersion = newer;
				if (newer) {
					final String downloadUrl = url;
					mHandler.post(new Runnable() {
						public void run() {
							showNoticeDialog(downloadUrl);
						}
					});
				}
			}
		}).start();
	}

	private void showNoticeDialog(final String url) {
		// Skips the dialog when the activity began finishing while the check ran.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.app_name);
		builder.setMessage(url);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Errors in starting the viewer, such as no app that handles the address, are
					// printed and ignored.
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
