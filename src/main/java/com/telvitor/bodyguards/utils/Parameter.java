package com.telvitor.bodyguards.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Flags shared by the screens and the BLE proxy, the app's one settings file, and the broadcasts
 * that carry link state and device data to MainActivity.
 */
public class Parameter {

	private static final String SHARED_NAME = "bodyguards";

	/** Extra that holds the state (int) or the frame (byte[]) of a broadcast. */
	public static final String EXTRA_DATA = "data";

	public static boolean isConnected = false;
	/** Set while a command goes out; the presence timer waits meanwhile. */
	public static boolean isStopSend = false;
	/** Set once the device has answered the handshake and takes commands. */
	public static boolean isOperation = false;
	public static boolean isAlarm = false;
	public static boolean isLandscape = false;
	public static boolean isFirstAccess = true;
	public static boolean isAutoConnected = false;
	public static boolean isInitiativeNotConnected = false;
	public static boolean isClickConnect = false;
	public static boolean isBackgroundRun = false;
	public static boolean isBluetoothOpen = false;

	/** Wait before a command, longer than the 200 ms presence period. */
	public static final int START_SLEEP = 300;
	/** Wait after a command before the presence timer goes on. */
	public static final int STOP_SLEEP = 300;

	/** Screen height in pixels. */
	public static int HEIGHT = 0;

	/** The stored text, or "" when none is stored. */
	public static String getToShareStr(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void savaToSharedStr(Context context, String key, String value) {
		context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static void sendBroadCast(String action, int value, Context context) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, value);
		context.sendBroadcast(intent);
	}

	public static void sendBroadCast(String action, byte[] value, Context context) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, value);
		context.sendBroadcast(intent);
	}

	/** Logs the bytes in hex after the text. */
	public static void d(String tag, String text, byte[] bytes) {
		StringBuilder sb = new StringBuilder(text);
		for (byte b : bytes) {
			sb.append(String.format(" %02X", b & 0xff));
		}
		Log.d(tag, sb.toString());
	}
}
