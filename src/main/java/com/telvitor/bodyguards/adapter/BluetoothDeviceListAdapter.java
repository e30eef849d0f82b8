/*
 * Holds a list of scanned Bluetooth devices for a ListView. Each row shows the device name, its
 * address with a version suffix, and either a connecting spinner or a signal-strength icon.
 * Devices are added and their RSSI updated in place without a redraw. Each call to
 * notifyDataSetChanged first re-sorts the list strongest signal first, so row positions and
 * currentPos refer to the order after the latest sort.
 */
package com.telvitor.bodyguards.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvitor.bodyguards.R;
import com.telvitor.bodyguards.entity.BluetoothDeviceInfo;

import java.util.ArrayList;

public class BluetoothDeviceListAdapter extends BaseAdapter {
	private static final String TAG = "BluetoothDeviceListAdapter";

	private Context mContext;
	private ArrayList<BluetoothDeviceInfo> mBluetoothDevices;

	/**
	 * Index of the selected row, or -1 for none; setCurrentDeviceState ignores any value outside
	 * the list bounds.
	 */
	public int currentPos = -1;

	public BluetoothDeviceListAdapter(Context context) {
		this.mContext = context;
		mBluetoothDevices = new ArrayList<BluetoothDeviceInfo>();
	}
	
	/**
	 * Duplicates are decided by BluetoothDeviceInfo equality. Returns true only when the device
	 * was appended, and does not redraw, so the caller must call notifyDataSetChanged to see it.
	 */
	public boolean addDevice(BluetoothDeviceInfo device) {
		if (!mBluetoothDevices.contains(device)) {
			mBluetoothDevices.add(device);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only the first device whose address matches is updated and an unknown address is ignored;
	 * the list is not redrawn or re-sorted until the next notifyDataSetChanged.
	 */
	public void updateRssi(String address, int rssi) {
		for (BluetoothDeviceInfo bluetoothDeviceInfo : mBluetoothDevices) {
			if (bluetoothDeviceInfo.getAddress().equals(address)) {
				bluetoothDeviceInfo.setRssi(rssi);
				break;
			}
		}
	}

	public void setDeviceList(ArrayList<BluetoothDeviceInfo> list) {
	}

	public void setCurrentDeviceState(int state) {
		if (currentPos >= 0 && currentPos < mBluetoothDevices.size()) {
			// This redraw also re-sorts the list by RSSI.
			mBluetoothDevices.get(currentPos).setState(state);
			notifyDataSetChanged();
		}
	}

	public void clearDeviceList() {
		this.mBluetoothDevices.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mBluetoothDevices.size();
	}

	@Override
	public BluetoothDeviceInfo getItem(int position) {
		return this.mBluetoothDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder holder;
		// Recycled rows carry their ViewHolder as the tag, so findViewById runs only when a row is
		// first inflated.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(this.mContext).inflate(
					R.layout.item_bluetooth_devices_list, null);
			holder.mReadyImageView = (ImageView) contentView
					.findViewById(R.id.readyImageView_item_bluetooth_devices);
			holder.mConnectingBar = (ProgressBar) contentView
					.findViewById(R.id.connectingProgressBar_item_bluetooth_devices);
			holder.mDeviceName = (TextView) contentView
					.findViewById(R.id.deviceNameTextView_item_bluetooth_devices);
			holder.mDeviceAdress = (TextView) contentView
					.findViewById(R.id.deviceAdressTextView_item_bluetooth_devices);

			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		BluetoothDeviceInfo bluetoothDevice = this.getItem(position);

		// Fallback name for a device whose name is null or empty.
		if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
			holder.mDeviceName.setText(bluetoothDevice.getName());
		} else {
			holder.mDeviceName.setText("Bao Biao");
		}
		
		int v = mBluetoothDevices.get(position).getVersion();
		// Example: v = 35 gives highDigit = 2 and version = (35 - 12) / 10.0 = 2.3, shown as
		// "_V2.3".
		int highDigit = v/16;
		double version = (v-highDigit*6)/10.0;
		holder.mDeviceAdress.setText(bluetoothDevice.getAddress()+"_V"+version);

		// A connecting device shows only the spinner; otherwise the signal icon is shown.
		if (mBluetoothDevices.get(position).isConnecting()) {
			holder.mConnectingBar.setVisibility(View.VISIBLE);
			holder.mReadyImageView.setVisibility(View.GONE);
		} else {
			holder.mConnectingBar.setVisibility(View.GONE);
			holder.mReadyImageView.setVisibility(View.VISIBLE);
		}
		
		int rssi = mBluetoothDevices.get(position).getRssi();
		// Each band excludes its upper edge: -85 falls through to rssi_3, exactly -70 gives
		// rssi_4, and anything at or below -120 gives rssi_0. The icon is set even while the
		// spinner hides it.
		if (rssi > -70) {
			holder.mReadyImageView.setImageResource(R.drawable.rssi_5);
		} else if (rssi > -80) {
			holder.mReadyImageView.setImageResource(R.drawable.rssi_4);
		} else if (rssi > -90) {
			holder.mReadyImageView.setImageResource(R.drawable.rssi_3);
		} else if (rssi > -100) {
			holder.mReadyImageView.setImageResource(R.drawable.rssi_2);
		} else if (rssi > -120) {
			holder.mReadyImageView.setImageResource(R.drawable.rssi_1);
		} else {
			holder.mReadyImageView.setImageResource(R.drawable.rssi_0);
		}
		
		return contentView;
	}

	public class ViewHolder {
		TextView mDeviceName;
		TextView mDeviceAdress;
		ImageView mReadyImageView;
		ProgressBar mConnectingBar;
	}
	
	private void updateListByRssi() {
		// Zero or one device needs no sorting.
		if (mBluetoothDevices == null || mBluetoothDevices.size() <= 1) {
			return;
		}
		
		BluetoothDeviceInfo[] devices = new BluetoothDeviceInfo[mBluetoothDevices.size()];
		for (int i=0; i<mBluetoothDevices.size(); i++) {
			devices[i] = mBluetoothDevices.get(i);
		}
		
		// Exchange sort: after pass i, slot i holds the weakest RSSI of the remaining slots,
		// leaving the array in ascending order; equal values are not swapped.
		for (int i=0; i<mBluetoothDevices.size(); i++) {
			for (int j=i; j<mBluetoothDevices.size(); j++) {
				if (devices[i].getRssi() > devices[j].getRssi()) {
					BluetoothDeviceInfo temp = devices[i];
					devices[i] = devices[j];
					devices[j] = temp;
				}
			}
		}
		
		mBluetoothDevices.clear();
		// Copying back in reverse puts the strongest first: RSSI -60, -90, -75 sort to -90, -75,
		// -60 and return to the list as -60, -75, -90.
		for (int i=devices.length-1; i>=0; i--) {
			mBluetoothDevices.add(devices[i]);
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Sorting must happen before the base notification so the ListView reads rows in the new
		// order.
		updateListByRssi();
		super.notifyDataSetChanged();
	}
}
