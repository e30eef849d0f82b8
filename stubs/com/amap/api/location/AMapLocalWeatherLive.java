/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose API of this age no registry
 * serves: only the members the screens call.
 * The screens ask for forecasts only, so the current weather is never filled in.
 */
package com.amap.api.location;

public class AMapLocalWeatherLive {
}
