/*
 * Measures the ListView with an unlimited height, so it takes the full height of all its rows.
 */
package com.dorvibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures to the full height of its rows, so it can sit inside a scrolling page.
 */
public class ReplayListView extends ListView {

	public ReplayListView(Context context) {
		super(context);
	}

	public ReplayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is used because the top two bits of a measure spec hold the mode,
		// so a larger size would not fit.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
