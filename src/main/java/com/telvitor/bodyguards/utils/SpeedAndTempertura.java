package com.telvitor.bodyguards.utils;

import android.content.Context;

/**
 * Turns the scooter's raw readings into units and dial angles.
 */
public class SpeedAndTempertura {

	/** The dial shows 0 to 60 km/h over 212 degrees. */
	private static final int MAX_SPEED = 60;
	public static final int MAX_ANGLE = 212;

	/** Degrees Celsius from the sensor reading. */
	public static double getTemperrature(int ad) {
		return ad - 40;
	}

	/** Volts from tenths of a volt. */
	public static double getEnergy(int raw) {
		return raw / 10.0;
	}

	/** The pointer's angle for a speed; negative for a negative speed. */
	public static int speed2Angle(Context context, int kmh) {
		return Math.round(kmh * (float) MAX_ANGLE / MAX_SPEED);
	}
}
