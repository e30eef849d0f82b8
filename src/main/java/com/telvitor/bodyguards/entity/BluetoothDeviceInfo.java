package com.telvitor.bodyguards.entity;

/**
 * A scanned device. Two entries are equal when their addresses are.
 */
public class BluetoothDeviceInfo {

	private String name;
	private String address;
	/** Firmware version in BCD: 0x23 is V2.3. */
	private int version;
	private int rssi;
	/** 1 while a connection to it is being made, else 0. */
	private int state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isConnecting() {
		return state == 1;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BluetoothDeviceInfo && address != null
				&& address.equals(((BluetoothDeviceInfo) o).address);
	}

	@Override
	public int hashCode() {
		return address == null ? 0 : address.hashCode();
	}
}
