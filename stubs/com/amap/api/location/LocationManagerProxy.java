/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose API of this age no registry
 * serves: only the members the screens call.
 * Locations come from android.location's LocationManager, their addresses from Geocoder. The
 * forecast is read as JSON from the URL in the system property amap.weather.url, for example
 * {"forecast":[{"dayTemp":"12","dayWeather":"晴"}]}; nothing is asked when it is unset.
 * Listeners are called on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	public static final String WEATHER_URL_PROPERTY = "amap.weather.url";
	/** The kind of requestWeatherUpdates that asks for the forecast. */
	public static final int WEATHER_TYPE_FORECAST = 2;

	private final LocationManager mLocationManager;
	private final Geocoder mGeocoder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private boolean mGpsEnable = true;
	private boolean mDestroyed = false;

	private LocationManagerProxy(Context context) {
		Context app = context.getApplicationContext();
		mLocationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(app);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	/**
	 * Fixes from the network ("lbs") and, when enabled, GPS. A negative minTime asks for one fix
	 * only.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		final boolean once = minTime < 0;
		LocationListener androidListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (once) {
					removeUpdates(this);
				}
				listener.onLocationChanged(withAddress(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		request(LocationManager.NETWORK_PROVIDER, minTime, minDistance, androidListener);
		if (mGpsEnable) {
			request(LocationManager.GPS_PROVIDER, minTime, minDistance, androidListener);
		}
	}

	private void request(String provider, long minTime, float minDistance,
			LocationListener listener) {
		try {
			mLocationManager.requestLocationUpdates(provider, Math.max(0, minTime),
					minDistance, listener, Looper.getMainLooper());
			mListeners.add(listener);
		} catch (RuntimeException e) {
			Log.w(TAG, "no location from " + provider + ": " + e);
		}
	}

	private void removeUpdates(LocationListener listener) {
		mLocationManager.removeUpdates(listener);
		mListeners.remove(listener);
	}

	private AMapLocation withAddress(Location location) {
		try {
			List<Address> list = mGeocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			String address = "";
			if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
				address = list.get(0).getAddressLine(0);
			}
			return new AMapLocation(location, address, 0);
		} catch (IOException e) {
			return new AMapLocation(location, "", 1);
		}
	}

	/** Reads the forecast in the background; the listener hears of it when it has a day. */
	public void requestWeatherUpdates(int type, final AMapLocalWeatherListener listener) {
		final String url = System.getProperty(WEATHER_URL_PROPERTY);
		if (type != WEATHER_TYPE_FORECAST || url == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					final AMapLocalWeatherForecast forecast = readForecast(url);
					if (forecast.getWeatherForecast().isEmpty()) {
						return;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!mDestroyed) {
								listener.onWeatherForecaseSearched(forecast);
							}
						}
					});
				} catch (IOException e) {
					Log.w(TAG, "no forecast: " + e);
				} catch (JSONException e) {
					Log.w(TAG, "no forecast: " + e);
				}
			}
		}.start();
	}

	static AMapLocalWeatherForecast readForecast(String url) throws IOException, JSONException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		JSONArray days = new JSONObject(out.toString("UTF-8")).getJSONArray("forecast");
		List<AMapLocalDayWeatherForecast> list = new ArrayList<AMapLocalDayWeatherForecast>();
		for (int i = 0; i < days.length(); i++) {
			JSONObject day = days.getJSONObject(i);
			list.add(new AMapLocalDayWeatherForecast(day.optString("dayTemp"),
					day.optString("dayWeather")));
		}
		return new AMapLocalWeatherForecast(list);
	}

	/** Stops every location request and forecast delivery of this proxy. */
	public void destory() {
		mDestroyed = true;
		for (LocationListener listener : new ArrayList<LocationListener>(mListeners)) {
			removeUpdates(listener);
		}
	}
}
