package com.telvitor.bodyguards.interfaces;

/**
 * Service状态监听
 */
public interface OnServiceListen {
	/**
	 * 接收回传的原始数据
	 * 
	 * @param receData
	 */
	void receSrcData(byte[] receData);

	/**
	 * 对设备当前状态检测
	 * 
	 * @param flag
	 */
	void receStateData(int flag);

}
