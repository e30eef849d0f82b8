/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose API of this age no registry
 * serves: only the members the screens call.
 */
package com.amap.api.location;

/** One day's forecast: the day temperature (°C) and the day weather text. */
public class AMapLocalDayWeatherForecast {

	private final String mDayTemp;
	private final String mDayWeather;

	public AMapLocalDayWeatherForecast(String dayTemp, String dayWeather) {
		mDayTemp = dayTemp;
		mDayWeather = dayWeather;
	}

	public String getDayTemp() {
		return mDayTemp;
	}

	public String getDayWeather() {
		return mDayWeather;
	}
}
