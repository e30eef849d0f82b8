package com.telvitor.bodyguards.interfaces;

/**
 * Callback through which a command byte array is handed on to the device.
 */
public interface OnFragmentListener {
	/**
	 * 向设备发送硬件指令。
	 * 
	 * @param msg
	 */
	void sendMessage(byte[] msg);
}
