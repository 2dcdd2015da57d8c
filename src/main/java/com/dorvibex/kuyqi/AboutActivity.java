/*
 * Shows the app name, followed by a space and the package's version name, in one text view, with a
 * back button that closes the screen.
 */
package com.dorvibex.kuyqi;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the app's name and version name.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		String text = getString(R.string.app_name);
		try {
			// An unknown package or a null version name leaves the text as the app name alone.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (versionName != null)
				text += " " + versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView mTextView = (TextView) findViewById(R.id.textView1);
		mTextView.setText(text);

		findViewById(R.id.setting_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
