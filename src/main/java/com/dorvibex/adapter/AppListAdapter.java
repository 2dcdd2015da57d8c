/*
 * Shows app list rows with exactly the text post rows' layout and binding.
 */
package com.dorvibex.adapter;

import android.content.Context;

/**
 * App list rows, shown as the text post rows.
 */
public class AppListAdapter extends TextListAdapter {

	public AppListAdapter(Context context) {
		super(context);
	}

}
