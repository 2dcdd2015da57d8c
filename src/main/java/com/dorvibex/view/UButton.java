/*
 * Button that sets its typeface from either constructor to the UKIJTuT font loaded from the app's
 * assets.
 */
package com.dorvibex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class UButton extends Button {	
	private Context mContext;
	
	public UButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public UButton(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * Each instance loads its own Typeface from the asset file.
	 */
	private void init() {
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/UKIJTuT.ttf");
		setTypeface(iconfont);
	}
}
