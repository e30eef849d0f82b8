/*
 * Stand-in for the BLE module maker's SDK (com.ble.ble), which no registry serves: only the
 * callbacks that LeProxy overrides. BleService calls them as the link changes.
 */
package com.ble.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleCallBack {

	public void onConnected(String address) {
	}

	public void onDisconnected(String address) {
	}

	public void onServicesDiscovered(String address) {
	}

	public void onCharacteristicRead(String address,
			BluetoothGattCharacteristic characteristic, int status) {
	}

	public void onCharacteristicChanged(String address,
			BluetoothGattCharacteristic characteristic) {
	}
}
