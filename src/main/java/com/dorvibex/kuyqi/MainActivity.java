/*
 * Builds the app's tab screen by handing TabHostActivity a list of TabItem entries. prepare fills
 * mItems and the layout inflater, and the getTabItem overrides read the tab count, ids and intents
 * from them. Tabs are ordered Mine, hekmat, media, humur, so setCurrentTab(2) in onCreate opens
 * the MediaActivity tab.
 */
package com.dorvibex.kuyqi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabWidget;

import com.dorvibex.tools.Tool;
import com.dorvibex.view.TabHostActivity;
import com.dorvibex.view.TabItem;
import com.dorvibex.view.UTextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabHostActivity {
	TabWidget mTabWidget;
	private LayoutInflater mLayoutInflater;
	Tool mTool;

	@Override
	protected String getTabItemId(int position) {
		// Returns the tab's title as its id; mItems must already be set by prepare or this throws
		// NullPointerException.
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected View getTop() {
		// Depends on mLayoutInflater, which prepare assigns.
		return mLayoutInflater.inflate(R.layout.example_top, null);
	}

	List<TabItem> mItems;

	@Override
	protected void prepare() {
		TabItem media = new TabItem("\ufe8b\ufbe7\ufedc\ufeae\ufe8d\ufee5", R.drawable.home_tab, R.drawable.example_tab_item_bg1, new Intent(this, MediaActivity.class));
		TabItem humur = new TabItem("\ufef3\ufbd8\ufee3\ufbd8\ufead", R.drawable.search_tab, R.drawable.example_tab_item_bg1, new Intent(this, HumurActivity.class)); // 幽默
		TabItem hekmat = new TabItem("\ufbaa\ufbe7\ufedc\ufee4\ufeea\ufe95", R.drawable.search_tab, R.drawable.example_tab_item_bg1, new Intent(this, HekmatActivity.class));
		TabItem Mine = new TabItem("\ufee3\ufbe7\ufee8\ufbe9\ufbd4", R.drawable.mine_tab, R.drawable.example_tab_item_bg1, new Intent(this, MineActivity.class));

		TabItem App = new TabItem("\ufe8b\ufeea\ufb58\ufee0\ufeea\ufead", R.drawable.mine_tab, R.drawable.example_tab_item_bg1, new Intent(this, AppActivity.class));

		mItems = new ArrayList<TabItem>();

		mItems.add(Mine);
		mItems.add(hekmat);
		mItems.add(media);
		mItems.add(humur);

		mTabWidget = this.getTabWidget();
		mTabWidget.setDividerDrawable(null);
		mLayoutInflater = this.getLayoutInflater();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the current tab activity
		setCurrentTab(2);
		mTool = new Tool(this);
	}

	/**
	 * Public entry for switching tabs by index from other classes, using the same positions as
	 * mItems.
	 */
	public void msetCurrentTab(int position) {
		setCurrentTab(position);
	};

	protected void setTabItemTextView(UTextView view, int position) {
		view.setText(mItems.get(position).getTitle());
		view.setBackgroundResource(mItems.get(position).getBg());
		// Zeros mean no drawable on the left, right and bottom, so the icon shows above the title.
		view.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).getIcon(), 0, 0);

	}

}
