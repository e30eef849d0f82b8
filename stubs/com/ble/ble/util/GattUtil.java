/*
 * Stand-in for the BLE module maker's SDK (com.ble.ble), which no registry serves: the one
 * lookup that LeProxy calls.
 */
package com.ble.ble.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class GattUtil {

	/** The characteristic of a discovered service, or null when the link or either is missing. */
	public static BluetoothGattCharacteristic getGattCharacteristic(BluetoothGatt gatt,
			UUID serviceUuid, UUID characteristicUuid) {
		if (gatt == null) {
			return null;
		}
		BluetoothGattService service = gatt.getService(serviceUuid);
		return service == null ? null : service.getCharacteristic(characteristicUuid);
	}
}
