/*
 * Pull-to-refresh list: touch events set the height of a header row that starts at zero. Tracking
 * begins once the first row is visible, and the header opens by a third of the finger's travel. A
 * release past the threshold holds the header open and calls the listener, and pulls are ignored
 * until onRefreshComplete closes it again.
 */
package com.telvitor.bodyguards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.bodyguards.R;

/**
 * A list that refreshes when it is pulled down at its top. Its header row, at position 0, shows
 * the pull and stays open while refreshing, until onRefreshComplete.
 */
public class MyListView extends ListView {

	/** The header opens by a third of the finger's way. */
	private static final int RATIO = 3;
	private static final int REFRESH_HEIGHT_DP = 50;

	private TextView mHeader;
	private int mRefreshHeight;
	private OnRefreshListener mRefreshListener;
	private boolean mTracking = false;
	private boolean mRefreshing = false;
	private float mStartY;
	private int mPull;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 50 dp in pixels: at density 2 that is 100 px, so the finger must travel 300 px.
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources()
				.getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText(R.string.pull_to_refresh);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, and at height zero it takes no space.
		addHeaderView(mHeader, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Until this is called, mRefreshing stays true and every further pull is ignored.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText(R.string.pull_to_refresh);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts with the list scrolled down is not tracked yet.
			mTracking = getFirstVisiblePosition() == 0;
			mStartY = ev.getY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking && getFirstVisiblePosition() == 0) {
				mTracking = true;
				// Measuring restarts from where the top was reached, so the header does not jump
				// by the distance already scrolled.
				mStartY = ev.getY();
			}
			if (mTracking && !mRefreshing) {
				// Upward moves give zero: a 150 px drag opens the header by 50 px, and any drag
				// back above the start closes it.
				mPull = Math.max(0, (int) ((ev.getY() - mStartY) / RATIO));
				mHeader.setText(mPull >= mRefreshHeight ? R.string.release_to_refresh
						: R.string.pull_to_refresh);
				setHeaderHeight(mPull);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture counts as a release, so it can still start a refresh.
			if (mTracking && !mRefreshing) {
				if (mPull >= mRefreshHeight) {
					mRefreshing = true;
					mHeader.setText(R.string.refreshing);
					setHeaderHeight(mRefreshHeight);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			mTracking = false;
			break;
		}
		// Every event also goes to ListView, so the list scrolls as usual during a pull.
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
