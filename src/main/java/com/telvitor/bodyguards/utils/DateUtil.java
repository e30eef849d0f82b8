package com.telvitor.bodyguards.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** The time given in seconds, written with the pattern. */
	public static String getDate(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}
}
