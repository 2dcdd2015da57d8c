/*
 * Stand-in for the ListViewAnimations library's SwingBottomInAnimationAdapter under its old package
 * name com.haarman.listviewanimations, which the app imports. No registry serves the library under
 * that package; the served 2.6.0 (com.nhaarman.listviewanimations) does the work, and this class only
 * adds setListView, which the app calls, handing it on to setAbsListView.
 */
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.widget.BaseAdapter;
import android.widget.ListView;

public class SwingBottomInAnimationAdapter extends
		com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter {

	public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	public void setListView(ListView listView) {
		setAbsListView(listView);
	}
}
