package com.telvitor.bodyguards.utils;

import java.util.Locale;

public class StringUtil {

	/** The text in upper case, as the server wants the sign. */
	public static String stringChange(String text) {
		return text.toUpperCase(Locale.US);
	}
}
