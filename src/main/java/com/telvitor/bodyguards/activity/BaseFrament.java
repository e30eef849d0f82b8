package com.telvitor.bodyguards.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.telvitor.bodyguards.constant.Actions;
import com.telvitor.bodyguards.interfaces.OnFragmentListener;
import com.telvitor.bodyguards.interfaces.OnMainListener;

/**
 * Base of the two screens: the activity as the command listener, one toast at a time, and the
 * user's disconnect.
 */
public class BaseFrament extends Fragment implements OnMainListener,
		View.OnClickListener {

	protected OnFragmentListener mListener;
	/** The application context, safe to use from background threads. */
	protected Context mContext;
	protected Activity activity;
	private Toast mToast;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		mContext = activity.getApplicationContext();
		mListener = (OnFragmentListener) activity;
	}

	@Override
	public void recvData(byte[] values) {
	}

	@Override
	public void onClick(View v) {
	}

	/** Replaces the toast shown before, if any. */
	protected void showToast(int resId) {
		cancelToast();
		mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
		mToast.show();
	}

	protected void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/** Drops the link and tells the connect screen to reset its row and timers. */
	protected void disConnected() {
		MainActivity.mBluetoothService.disconnect();
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(
				new Intent(Actions.CLICK_DISCONNECT));
	}
}
