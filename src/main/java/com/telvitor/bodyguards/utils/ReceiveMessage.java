package com.telvitor.bodyguards.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Reads one frame from the scooter: 0xC3, the length n, then n bytes, the first of which is the
 * kind. A frame whose head or length does not match is none of the kinds.
 */
public class ReceiveMessage {

	private static final int HEAD = 0xC3;

	private final byte[] data;

	private int mState;
	private int speed;
	private int menergy;
	private int temperature;

	/**
	 * The context, the device's address and the activity come with the frame; reading it needs
	 * none of them.
	 */
	public ReceiveMessage(byte[] data, Context context, String address,
			Activity activity) {
		this.data = data;
	}

	/** True when the frame is well formed, n bytes long and of the given kind. */
	private boolean is(int n, int kind) {
		return data != null && data.length == n + 2
				&& (data[0] & 0xff) == HEAD && (data[1] & 0xff) == n
				&& (data[2] & 0xff) == kind;
	}

	/** The front and rear tyre sizes, the first frame after connecting. */
	public boolean isTireSize() {
		return is(3, 0x01);
	}

	/** The scooter asks to learn this phone. */
	public boolean isLearn() {
		return is(1, 0x02);
	}

	/** The scooter does not know this phone. */
	public boolean isNoVerify() {
		return is(1, 0x03);
	}

	public boolean isStopAlarm() {
		return is(1, 0x0A);
	}

	/** An event: locked, unlocked or started. The flags select nothing here. */
	public boolean voiceBroadcast(boolean isPlay, boolean isShow) {
		return is(1, 0x0C) || is(1, 0x0D) || is(1, 0x0E);
	}

	/** Reads a detail frame: state, speed, energy (two bytes, high first), temperature. */
	public boolean setDetailData() {
		if (!is(6, 0x20)) {
			return false;
		}
		mState = data[3] & 0xff;
		speed = data[4] & 0xff;
		menergy = ((data[5] & 0xff) << 8) | (data[6] & 0xff);
		temperature = data[7] & 0xff;
		return true;
	}

	public int getmState() {
		return mState;
	}

	/** Speed in km/h. */
	public int getSpeed() {
		return speed;
	}

	/** Pack voltage in tenths of a volt. */
	public int getMenergy() {
		return menergy;
	}

	/** The temperature sensor's reading; see SpeedAndTempertura.getTemperrature. */
	public int getTemperature() {
		return temperature;
	}
}
