/*
 * Binds the BLE service into the shared LeProxy and turns the link's broadcasts into calls on both
 * fragments. Link states reach the screens as byte messages, a word followed by a digit code. The
 * proxy has no service until onServiceConnected, which comes after bindService returns, and
 * onDestroy undoes onCreate's steps in a fixed order.
 */
package com.telvitor.bodyguards.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.ble.ble.BleService;
import com.telvitor.bodyguards.R;
import com.telvitor.bodyguards.app.MyApp;
import com.telvitor.bodyguards.interfaces.OnFragmentListener;
import com.telvitor.bodyguards.interfaces.OnServiceListen;
import com.telvitor.bodyguards.service.LeProxy;
import com.telvitor.bodyguards.utils.Parameter;

/**
 * Holds the main screen and the connect screen, one shown at a time, binds the BLE service and
 * passes the link's state and data to both screens. The screens' commands come back through
 * sendMessage, often from background threads.
 */
public class MainActivity extends Activity implements OnFragmentListener,
		OnServiceListen, View.OnClickListener {

	public static final String ACTION_STATE = "com.telvitor.bodyguards.connect.STATE";
	public static final String ACTION_DATA = "com.telvitor.bodyguards.connect.DATA";

	/**
	 * Static so the fragments reach the proxy directly, as BaseFrament.disConnected does; it stays
	 * null until the first onCreate.
	 */
	public static LeProxy mBluetoothService;

	private MainFragment mMainFragment;
	private QuitFragment mQuitFragment;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Until this runs, the proxy has no service to work through.
			mBluetoothService.setLeService(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothService.resetLeService();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_STATE.equals(action)) {
				// A missing extra reads as 0, which receStateData takes as a lost link.
				receStateData(intent.getIntExtra(Parameter.EXTRA_DATA, 0));
			} else if (ACTION_DATA.equals(action)) {
				receSrcData(intent.getByteArrayExtra(Parameter.EXTRA_DATA));
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// ERROR as the default means a missing extra matches neither branch and changes
				// nothing.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON) {
					Parameter.isBluetoothOpen = true;
				} else if (state == BluetoothAdapter.STATE_OFF) {
					Parameter.isBluetoothOpen = false;
					// Only a switch to off is passed on to the screens; turning on just sets the
					// flag.
					sendToFragments("5".getBytes());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Parameter.HEIGHT = getResources().getDisplayMetrics().heightPixels;
		BluetoothAdapter adapter = MyApp.getBluetoothAdapter();
		// A phone without an adapter counts as Bluetooth closed.
		Parameter.isBluetoothOpen = adapter != null && adapter.isEnabled();

		mBluetoothService = LeProxy.getInstance(this);
		// BIND_AUTO_CREATE starts the service if it is not running.
		bindService(new Intent(this, BleService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter(ACTION_STATE);
		filter.addAction(ACTION_DATA);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);

		findViewById(R.id.tab_main).setOnClickListener(this);
		findViewById(R.id.tab_quit).setOnClickListener(this);
		mMainFragment = new MainFragment();
		mQuitFragment = new QuitFragment();
		// Both fragments are added at once and only hidden or shown later, so both stay alive and
		// sendToFragments reaches the hidden one too.
		getFragmentManager().beginTransaction()
				.add(R.id.content_main, mMainFragment)
				.add(R.id.content_main, mQuitFragment).hide(mQuitFragment)
				.commit();
		findViewById(R.id.tab_main).setSelected(true);
	}

	/** The two tabs: the main screen and the connect screen. */
	@Override
	public void onClick(View v) {
		// Any view other than tab_quit selects the main screen.
		boolean quit = v.getId() == R.id.tab_quit;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (quit) {
			transaction.hide(mMainFragment).show(mQuitFragment);
		} else {
			transaction.hide(mQuitFragment).show(mMainFragment);
		}
		transaction.commit();
		findViewById(R.id.tab_main).setSelected(!quit);
		findViewById(R.id.tab_quit).setSelected(quit);
	}

	@Override
	protected void onDestroy() {
		// Unregistering first keeps broadcasts sent during the teardown from reaching the
		// fragments.
		unregisterReceiver(mReceiver);
		// The link goes with the activity: LeProxy must not hold its gatt without a service.
		mBluetoothService.disconnect();
		mBluetoothService.close();
		// A normal unbind does not call onServiceDisconnected, so the proxy's service is reset by
		// hand afterwards.
		unbindService(mConnection);
		mBluetoothService.resetLeService();
		super.onDestroy();
	}

	@Override
	public void receSrcData(byte[] receData) {
		sendToFragments(receData);
	}

	/** 1: the link is up and its notifications are on; 0: the link is lost. */
	@Override
	public void receStateData(int flag) {
		// Any flag other than 1 or 0 is ignored.
		if (flag == 1) {
			Parameter.isConnected = true;
			sendToFragments("connected".getBytes());
			sendToFragments("2".getBytes());
		} else if (flag == 0) {
			Parameter.isConnected = false;
			// Clearing the flag makes the handshake run again after a reconnect.
			Parameter.isOperation = false;
			sendToFragments("disConnected".getBytes());
			sendToFragments("4".getBytes());
		}
	}

	/**
	 * Runs on the caller's thread, which for sendMessage may be a background one; the main screen
	 * always hears first.
	 */
	private void sendToFragments(byte[] data) {
		mMainFragment.recvData(data);
		mQuitFragment.recvData(data);
	}

	/**
	 * Carries out a screen's word ("stopAlarm", "operation", "landscape"), connects to a Bluetooth
	 * address, or writes command bytes to the device.
	 */
	@Override
	public void sendMessage(byte[] msg) {
		// The words are tested before the address, and anything else, including every command
		// frame, is written to the device as it is. An address must be six colon-separated
		// upper-case hex pairs, such as 00:1A:7D:DA:71:13, to pass checkBluetoothAddress.
		final String text = new String(msg);
		if ("stopAlarm".equals(text)) {
			Parameter.isAlarm = false;
		} else if ("operation".equals(text)) {
			Parameter.isOperation = true;
		} else if ("landscape".equals(text)) {
			// The orientation may change only on the UI thread, and this call can arrive from a
			// background one.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			});
		} else if (BluetoothAdapter.checkBluetoothAddress(text)) {
			// False means the attempt could not start, and both screens get "3"; a started attempt
			// reports later through ACTION_STATE.
			if (!mBluetoothService.connect(text, false)) {
				sendToFragments("3".getBytes());
			}
		} else {
			mBluetoothService.sendMessage(msg, true);
		}
	}
}
