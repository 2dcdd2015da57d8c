/*
 * Supplies a ListView as the refreshable view, with the pull header added as a header row that
 * cannot be selected. It tells the base class when the list is at its top or bottom edge.
 */
package com.dorvibex.kuyqi.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView (id android.R.id.list) whose only header is the pull_to_refresh_header row, so item
 * positions run one ahead of the adapter's rows.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		listView.addHeaderView(createHeaderView(context), null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		// An empty list can always be pulled both ways.
		if (listView.getChildCount() == 0)
			return true;
		// The hidden header may be left out of the children, then the first row is on top.
		return listView.getFirstVisiblePosition() <= listView.getHeaderViewsCount()
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int count = listView.getChildCount();
		if (count == 0)
			return true;
		// Counts as the bottom only when the last adapter position is visible and its row ends
		// inside the bottom padding, so a partly cut-off last row blocks the pull up.
		return listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
