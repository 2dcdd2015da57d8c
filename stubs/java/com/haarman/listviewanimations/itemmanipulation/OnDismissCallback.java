/*
 * Stand-in for the ListViewAnimations library's OnDismissCallback under its old package name
 * com.haarman.listviewanimations, which the app imports. No registry serves the library under that
 * package (the served 2.6.0 has com.nhaarman.listviewanimations, whose callback takes an
 * AbsListView); the app's activities implement this ListView form.
 */
package com.haarman.listviewanimations.itemmanipulation;

import android.widget.ListView;

public interface OnDismissCallback {

	void onDismiss(ListView listView, int[] reverseSortedPositions);
}
