/*
 * Wraps a view made by the subclass and reads its touches to turn a vertical drag into a refresh
 * request. A drag begins once the finger passes the touch slop while the subclass reports the view
 * at the matching edge. The view then gets a cancel, so it stops its own scroll or tap. While the
 * drag goes on, the state moves between pull and release at the threshold, and the header is moved
 * only for downward drags. Lifting in the release state enters refreshing and calls the listener;
 * the owner must call onRefreshComplete to return to normal.
 */
package com.dorvibex.kuyqi.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvibex.kuyqi.R;

/**
 * Holds a refreshable view and turns a drag past the header's height into a refresh: mode 1 is a
 * pull down while the view shows its top, mode 2 a pull up while it shows its bottom. The header
 * row sits in a frame of its own: hidden (height 0) in the normal state, pushed in by the frame's
 * top padding while pulled down.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	static final int STATE_NORMAL = 0;
	static final int STATE_PULL = 1;
	static final int STATE_RELEASE = 2;
	static final int STATE_REFRESHING = 3;

	T mRefreshableView;
	OnRefreshListener mOnRefreshListener;
	LinearLayout mHeaderFrame;
	View mHeaderView;
	TextView mHeaderText;
	ProgressBar mHeaderProgress;
	ImageView mHeaderImage;
	int mHeaderHeight;
	int mState = STATE_NORMAL;
	/**
	 * The mode of the last drag that started a refresh, 1 until the first one, so a listener can
	 * tell a pull down from a pull up.
	 */
	int mCurrentMode = 1;
	/**
	 * 0 while no drag is under way, otherwise 1 or 2 as in mCurrentMode.
	 */
	int mDragMode;
	int mTouchSlop;
	float mStartY;
	boolean mTouching;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Touches reach handleTouch first; a false return lets the view handle them normally.
		mRefreshableView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(event);
			}
		});
		// Runs after the subclass has created the header, so the header starts hidden with the
		// pull label.
		setState(STATE_NORMAL);
	}

	/** Creates the refreshable view, with the row from createHeaderView as its header. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True while the refreshable view shows its first row at the top. */
	protected abstract boolean isReadyForPullDown();

	/** True while the refreshable view shows its last row fully, or cannot scroll. */
	protected abstract boolean isReadyForPullUp();

	/** Inflates the pull_to_refresh_header row into a frame, which the subclass shows as header. */
	protected View createHeaderView(Context context) {
		mHeaderFrame = new LinearLayout(context);
		mHeaderFrame.setOrientation(LinearLayout.VERTICAL);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, mHeaderFrame, false);
		mHeaderFrame.addView(mHeaderView);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderFrame.measure(spec, spec);
		// Measured with no limits so the height is known before layout; it sets both the release
		// threshold and how far the header moves.
		mHeaderHeight = mHeaderFrame.getMeasuredHeight();
		return mHeaderFrame;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final int getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Shows the refreshing header without calling the listener. */
	public final void setRefreshing() {
		setState(STATE_REFRESHING);
	}

	public final void onRefreshComplete() {
		setState(STATE_NORMAL);
	}

	// Gets the events the refreshable view did not take, e.g. before it has been laid out.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming ACTION_DOWN makes the later events of the same gesture come here.
		return handleTouch(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	int getThreshold() {
		// Falls back to 60 dp when no header has been measured, for example 120 px at density 2.
		return mHeaderHeight > 0 ? mHeaderHeight : (int) (60 * getResources().getDisplayMetrics().density);
	}

	boolean handleTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = event.getY();
			mTouching = true;
			mDragMode = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mTouching)
				return false;
			float dy = event.getY() - mStartY;
			if (mDragMode == 0) {
				// A drag starts past the touch slop; a plain tap is left to the view.
				if (mState == STATE_REFRESHING)
					return false;
				if (dy > mTouchSlop && isReadyForPullDown())
					mDragMode = 1;
				else if (dy < -mTouchSlop && isReadyForPullUp())
					mDragMode = 2;
				else
					return false;
				// The view has already received the down and some moves; the cancel keeps it from
				// scrolling or clicking for the rest of this gesture.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mRefreshableView.onTouchEvent(cancel);
				cancel.recycle();
			}
			// Distance is measured in the drag's own direction and is never negative; moving back
			// past the start gives 0.
			int distance = (int) Math.max(0, mDragMode == 1 ? dy : -dy);
			setState(distance > getThreshold() ? STATE_RELEASE : STATE_PULL);
			// The header offset runs from -mHeaderHeight with no pull up to twice the header
			// height at three heights of pull: with a 100 px header, a 150 px drag gives padding
			// 50, and a 400 px drag stops at 200.
			if (mDragMode == 1)
				setHeader(true, Math.min(distance, mHeaderHeight * 3) - mHeaderHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			if (mDragMode == 0)
				return false;
			int mode = mDragMode;
			mDragMode = 0;
			// Only a lift past the threshold refreshes; a cancel springs back even past it.
			if (mState == STATE_RELEASE && event.getActionMasked() == MotionEvent.ACTION_UP) {
				// mCurrentMode changes only here, just before the listener runs, so the listener
				// sees this drag's direction.
				mCurrentMode = mode;
				setState(STATE_REFRESHING);
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh();
			} else {
				setState(STATE_NORMAL);
			}
			return true;
		}
		return false;
	}

	// A hidden row leaves the frame 0 high; offset 0 shows the row whole, -mHeaderHeight none of it.
	void setHeader(boolean show, int offset) {
		// Null when the subclass never called createHeaderView.
		if (mHeaderFrame == null)
			return;
		mHeaderView.setVisibility(show ? View.VISIBLE : View.GONE);
		// Offsets below -mHeaderHeight are clamped, so the row never moves up further than its own
		// height.
		mHeaderFrame.setPadding(0, show ? Math.max(offset, -mHeaderHeight) : 0, 0, 0);
	}

	void setState(int state) {
		// Repeating a state does nothing during drags, but STATE_NORMAL is always applied again,
		// so the constructor and onRefreshComplete always hide the header.
		if (mState == state && state != STATE_NORMAL)
			return;
		mState = state;
		int label = R.string.pull_to_refresh_pull_label;
		if (state == STATE_RELEASE)
			label = R.string.pull_to_refresh_release_label;
		else if (state == STATE_REFRESHING)
			label = R.string.pull_to_refresh_refreshing_label;
		if (mHeaderText != null)
			mHeaderText.setText(label);
		if (mHeaderProgress != null)
			mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (mHeaderImage != null) {
			mHeaderImage.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
			mHeaderImage.setRotation(state == STATE_RELEASE ? 180 : 0);
		}
		// Pull and release leave the header position to handleTouch.
		if (state == STATE_NORMAL)
			setHeader(false, 0);
		else if (state == STATE_REFRESHING)
			setHeader(true, 0);
	}
}
