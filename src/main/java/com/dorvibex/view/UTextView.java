/*
 * Emoji-capable text view from the emojicon library that sets its typeface from either constructor
 * to the UKIJTuT asset font.
 */
package com.dorvibex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.rockerhieu.emojicon.EmojiconTextView;

public class UTextView extends EmojiconTextView
{

	private Context mContext;

	public UTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public UTextView(Context context) {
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
