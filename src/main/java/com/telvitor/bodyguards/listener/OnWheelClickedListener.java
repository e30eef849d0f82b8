package com.telvitor.bodyguards.listener;

import com.telvitor.bodyguards.view.WheelView;

/**
 * Reports a tap on an item by its index in the wheel.
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * 
	 * @param wheel
	 *            the wheel view
	 * @param itemIndex
	 *            the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
