/*
 * Stand-in for the Emojicon library's (com.rockerhieu.emojicon) EmojiconTextView, which no registry
 * serves. A plain TextView; the app's UTextView extends it.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Unlike the library's EmojiconTextView, this draws no emoji images and reads no emoji size
 * attribute.
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
