/*
 * Keeps the application context in a static field from start-up on, so static helpers can reach
 * system services without a context of their own.
 */
package com.telvitor.bodyguards.app;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class MyApp extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getmContext() {
		return mContext;
	}

	/** The phone's Bluetooth adapter, or null on a phone without Bluetooth. */
	public static BluetoothAdapter getBluetoothAdapter() {
		// Works only after onCreate has stored the context.
		BluetoothManager manager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}
}
