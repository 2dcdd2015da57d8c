/*
 * Extends TabHost so that, once setOpenAnimation turns it on, switching tabs plays a pair of
 * slides chosen by whether the new index is higher or lower. The four animations are loaded once
 * in either constructor and reused for every switch. Only setCurrentTab is changed; everything
 * else behaves as in a plain TabHost.
 */
package com.dorvibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.dorvibex.kuyqi.R;

/**
 * A TabHost that, with the open animation on, slides the contents when the tab changes. The
 * animation names give the direction of the movement: going to a higher index the old content
 * leaves to the left (slide_left_out) and the new one comes in from the right (slide_left_in); going
 * to a lower index both move to the right.
 */
public class AnimationTabHost extends TabHost {

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	/**
	 * Off by default, so the host acts as a plain TabHost until setOpenAnimation(true) is called.
	 */
	private boolean isOpenAnimation = false;

	public AnimationTabHost(Context context) {
		super(context);
		init(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
	}

	public void setOpenAnimation(boolean isOpenAnimation) {
		this.isOpenAnimation = isOpenAnimation;
	}

	/**
	 * The number of tabs added.
	 */
	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	@Override
	public void setCurrentTab(int index) {
		int currentIndex = getCurrentTab();
		View currentView = getCurrentView();
		// No animation for the first tab shown (no current view yet), the same tab, or an index out
		// of range, which super ignores.
		if (!isOpenAnimation || currentView == null || index == currentIndex || index < 0
				|| index >= getTabCount()) {
			super.setCurrentTab(index);
			return;
		}

		if (index > currentIndex) {
			// The outgoing view is animated before the switch, because getCurrentView returns the
			// new tab's view after super.setCurrentTab.
			currentView.startAnimation(slideLeftOut);
			super.setCurrentTab(index);
			// Read again after the switch to reach the incoming tab's content.
			getCurrentView().startAnimation(slideLeftIn);
		} else {
			// Going from tab 2 to tab 0, for example, takes this branch.
			currentView.startAnimation(slideRightOut);
			super.setCurrentTab(index);
			getCurrentView().startAnimation(slideRightIn);
		}
	}
}
