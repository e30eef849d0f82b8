/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose API of this age no registry
 * serves: only the members the screens call.
 */
package com.amap.api.location;

import java.util.List;

/** The forecast, one entry a day, today first. */
public class AMapLocalWeatherForecast {

	private final List<AMapLocalDayWeatherForecast> mForecast;

	public AMapLocalWeatherForecast(List<AMapLocalDayWeatherForecast> forecast) {
		mForecast = forecast;
	}

	public List<AMapLocalDayWeatherForecast> getWeatherForecast() {
		return mForecast;
	}
}
