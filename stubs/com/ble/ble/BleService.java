/*
 * Stand-in for the BLE module maker's SDK (com.ble.ble), which no registry serves: a bound
 * Service with only the members LeProxy calls, handing on to android.bluetooth. The encrypt flag
 * of send is passed on, not applied.
 */
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BleService extends Service {

	private static final UUID CLIENT_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();
	private final Map<String, Integer> mStates = new HashMap<String, Integer>();
	private final Set<String> mAutoConnect = new HashSet<String>();
	private BluetoothAdapter mAdapter;
	private BleCallBack mCallBack;
	private int mMaxConnectedNumber = 1;
	private int mConnectTimeout = 10000;

	public class LocalBinder extends Binder {
		public BleService getService(BleCallBack callBack) {
			mCallBack = callBack;
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public synchronized void onDestroy() {
		for (BluetoothGatt gatt : mGatts.values()) {
			gatt.close();
		}
		mGatts.clear();
		super.onDestroy();
	}

	/** 0 when Bluetooth is there to use, else -1. */
	public int initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = manager == null ? null : manager.getAdapter();
		return mAdapter == null ? -1 : 0;
	}

	public void setMaxConnectedNumber(int max) {
		mMaxConnectedNumber = max;
	}

	/** How long a connection without auto-connect may take before it is given up, in ms. */
	public void setConnectTimeout(int timeout) {
		mConnectTimeout = timeout;
	}

	public synchronized void setAutoConnect(String address, boolean autoConnect) {
		if (autoConnect) {
			mAutoConnect.add(address);
		} else {
			mAutoConnect.remove(address);
		}
	}

	/**
	 * Starts connecting to the device. A link already up stays; any other to that device is
	 * replaced; links to other devices are dropped while the limit is reached.
	 */
	public synchronized boolean connect(final String address, boolean autoConnect) {
		if (mAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		if (getConnectionState(address) == BluetoothProfile.STATE_CONNECTED) {
			return true;
		}
		close(address);
		for (String other : new HashSet<String>(mGatts.keySet())) {
			if (mGatts.size() < mMaxConnectedNumber) {
				break;
			}
			close(other);
		}
		setAutoConnect(address, autoConnect);
		BluetoothDevice device = mAdapter.getRemoteDevice(address);
		final BluetoothGatt gatt = device.connectGatt(this, autoConnect, mGattCallback);
		if (gatt == null) {
			return false;
		}
		mGatts.put(address, gatt);
		mStates.put(address, BluetoothProfile.STATE_CONNECTING);
		if (!autoConnect) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (BleService.this) {
						if (mGatts.get(address) == gatt
								&& getConnectionState(address) != BluetoothProfile.STATE_CONNECTED) {
							close(address);
						}
					}
				}
			}, mConnectTimeout);
		}
		return true;
	}

	private void close(String address) {
		BluetoothGatt gatt = mGatts.remove(address);
		mStates.remove(address);
		if (gatt != null) {
			gatt.close();
		}
	}

	public synchronized BluetoothGatt getBluetoothGatt(String address) {
		return mGatts.get(address);
	}

	public synchronized int getConnectionState(String address) {
		Integer state = mStates.get(address);
		return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
	}

	/** Turns the device's notifications of the characteristic on or off. */
	public boolean setCharacteristicNotification(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, boolean enable) {
		if (gatt == null || characteristic == null
				|| !gatt.setCharacteristicNotification(characteristic, enable)) {
			return false;
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			return gatt.writeDescriptor(descriptor);
		}
		return true;
	}

	/** Writes the bytes to the characteristic; one write at a time. */
	public synchronized boolean send(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, byte[] data, boolean encrypt) {
		if (gatt == null || characteristic == null) {
			return false;
		}
		characteristic.setValue(data);
		return gatt.writeCharacteristic(characteristic);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String address = gatt.getDevice().getAddress();
			boolean reconnect;
			synchronized (BleService.this) {
				if (mGatts.get(address) != gatt) {
					return;
				}
				mStates.put(address, newState);
				reconnect = mAutoConnect.contains(address);
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mCallBack.onConnected(address);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mCallBack.onDisconnected(address);
				if (reconnect) {
					connect(address, true);
				} else {
					synchronized (BleService.this) {
						close(address);
					}
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mCallBack.onServicesDiscovered(gatt.getDevice().getAddress());
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			mCallBack.onCharacteristicRead(gatt.getDevice().getAddress(), characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			mCallBack.onCharacteristicChanged(gatt.getDevice().getAddress(), characteristic);
		}
	};
}
