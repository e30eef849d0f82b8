package com.telvitor.bodyguards.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tells a double click from a single one. clicked() may be called from any thread; the listener
 * is called on the UI thread.
 */
public class DoubleClickObsever {

	/** A second click within this time makes a double click. */
	private static final long INTERVAL = 400;

	private final View mView;
	private final OnDoubleClickListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mWaiting = false;

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			synchronized (DoubleClickObsever.this) {
				if (!mWaiting) {
					return;
				}
				mWaiting = false;
			}
			mListener.onClickTimeout();
		}
	};

	public DoubleClickObsever(View view, OnDoubleClickListener listener) {
		mView = view;
		mListener = listener;
	}

	public synchronized void clicked() {
		if (mWaiting) {
			mWaiting = false;
			mHandler.removeCallbacks(mTimeout);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onDoubleClick(mView);
				}
			});
		} else {
			mWaiting = true;
			mHandler.postDelayed(mTimeout, INTERVAL);
		}
	}

	public interface OnDoubleClickListener {
		void onDoubleClick(View v);

		/** A single click: no second one came in time. */
		void onClickTimeout();
	}
}
