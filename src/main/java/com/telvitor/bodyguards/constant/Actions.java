package com.telvitor.bodyguards.constant;

/**
 * Local broadcast actions between the screens.
 */
public class Actions {
	/** The user dropped the link: the connect screen resets its row and timers. */
	public static final String CLICK_DISCONNECT = "com.telvitor.bodyguards.CLICK_DISCONNECT";
}
