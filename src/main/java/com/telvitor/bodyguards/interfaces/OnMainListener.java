package com.telvitor.bodyguards.interfaces;

/**
 * Callback that receives the reply bytes of a hardware command.
 */
public interface OnMainListener {
	/**
	 * 接收硬件指令回复的数据。
	 * 
	 * @param values
	 */
	void recvData(byte[] values);
}
