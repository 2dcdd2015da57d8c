/*
 * Lets the user edit one text value and hands it back to the screen that started this one.
 * onCreate wires the save and back buttons and fills the field from the "val" extra. Save returns
 * the edited text under "val" with RESULT_OK. Back finishes without setting a result, so the
 * caller sees RESULT_CANCELED.
 */
package com.dorvibex.kuyqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvibex.view.UTextView;

public class ChaneUserInfoActivity extends Activity implements
		View.OnClickListener {

	EditText mEditTextUserName;
	String Value;
	int resultcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chane_user_info);
		mEditTextUserName = (EditText) findViewById(R.id.editUsername);
		UTextView SaveBtn = (UTextView) findViewById(R.id.bt_right);
		SaveBtn.setOnClickListener(this);
		ImageView BackBtn = (ImageView) findViewById(R.id.setting_back_bt);
		BackBtn.setOnClickListener(this);
		InitData();
	}

	public void InitData() {
		// The starting intent must carry extras: "type" is kept in resultcode and "val" fills the
		// field.
		Bundle mBundle = getIntent().getExtras();
		resultcode = mBundle.getInt("type");
		Value = mBundle.getString("val");
		mEditTextUserName.setText(Value);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_right:
			Intent it = new Intent();
			String reValue = mEditTextUserName.getText().toString();
			it.putExtra("val", reValue);
			setResult(RESULT_OK, it);
			ChaneUserInfoActivity.this.finish();
			break;
		case R.id.setting_back_bt:
			ChaneUserInfoActivity.this.finish();
			break;
		default:
			break;
		}

	}

}
