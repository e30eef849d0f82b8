package com.telvitor.bodyguards.utils;

import android.bluetooth.BluetoothAdapter;

import com.telvitor.bodyguards.app.MyApp;

/**
 * Frames from the phone to the scooter: 0xC3, the length n, then n bytes, the first of which is
 * the command code.
 */
public class SendMessage {

	private static final byte HEAD = (byte) 0xC3;

	public static final byte[] lock = { HEAD, 0x01, 0x0C };
	public static final byte[] unlock = { HEAD, 0x01, 0x0D };
	public static final byte[] start = { HEAD, 0x01, 0x0E };
	public static final byte[] findCar = { HEAD, 0x01, 0x0F };
	/** Tells the scooter the phone is near; sent every 200 ms while operating. */
	public static final byte[] reaction = { HEAD, 0x01, 0x12 };

	public static byte[] mute(boolean on) {
		return new byte[] { HEAD, 0x02, 0x10, (byte) (on ? 1 : 0) };
	}

	public static byte[] seatCushion(boolean open) {
		return new byte[] { HEAD, 0x02, 0x11, (byte) (open ? 1 : 0) };
	}

	/** Asks the scooter to check this phone's Bluetooth address. */
	public static byte[] verifyMacAddress() {
		return withPhoneAddress((byte) 0x13);
	}

	/** Asks the scooter to learn this phone's Bluetooth address. */
	public static byte[] learnMacAddress() {
		return withPhoneAddress((byte) 0x14);
	}

	private static byte[] withPhoneAddress(byte code) {
		byte[] frame = new byte[9];
		frame[0] = HEAD;
		frame[1] = 0x07;
		frame[2] = code;
		BluetoothAdapter adapter = MyApp.getBluetoothAdapter();
		String address = adapter == null ? null : adapter.getAddress();
		if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
			String[] parts = address.split(":");
			for (int i = 0; i < 6; i++) {
				frame[3 + i] = (byte) Integer.parseInt(parts[i], 16);
			}
		}
		return frame;
	}
}
