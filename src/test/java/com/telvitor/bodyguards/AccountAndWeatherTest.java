package com.telvitor.bodyguards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.amap.api.location.AMapLocalDayWeatherForecast;
import com.amap.api.location.AMapLocalWeatherForecast;
import com.telvitor.bodyguards.activity.MainFragment;
import com.telvitor.bodyguards.activity.QuitFragment;

import accountserver.AccountServer;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

/** The registration upload to the account server, the location it sends, and the weather. */
public class AccountAndWeatherTest extends AppTestBase {

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void pickingADeviceRegistersItWithTheAccountServer() throws Exception {
		AccountServer server = new AccountServer(0, Files.createTempDirectory("uploads").toFile());
		try {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("user_id", 7)
					.putString("sign_key", "k9").commit();
			startApp();
			// the phone is located; the geocoder knows the place
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "1 Harbour Road");
			((ShadowGeocoder) Shadow.extract(field(field(fragment(QuitFragment.class),
					"mLocationManagerProxy"), "mGeocoder"))).setFromLocation(
					Collections.singletonList(address));
			Location location = new Location(LocationManager.NETWORK_PROVIDER);
			location.setLatitude(22.5);
			location.setLongitude(114.1);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
					.simulateLocation(location);
			idle();

			searchAndFindScooter();
			tapRow();
			waitFor("the registration", () -> server.getRegistrations().size() == 1, 5000);
			Map<String, String> form = server.getRegistrations().get(0);
			assertEquals("7", form.get("user_id"));
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), form.get("buy_date"));
			assertEquals("1 Harbour Road", form.get("buy_area"));
			assertEquals("1 Harbour Road", form.get("buy_address"));
			assertEquals(SCOOTER, form.get("ble_mac"));
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
					.digest("smartphonek9".getBytes(StandardCharsets.UTF_8))));
			assertEquals(md5.toUpperCase(Locale.US), form.get("sign"));

			// the server refuses a registration without the device
			HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:"
					+ server.getPort() + "/index.php?g=Api&m=User&a=edit").openConnection();
			post.setDoOutput(true);
			post.getOutputStream().write("user_id=7&sign=AB".getBytes(StandardCharsets.UTF_8));
			String reply = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals("{\"status\":1,\"message\":\"missing ble_mac\"}", reply);
			assertEquals(1, server.getRegistrations().size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void forecastShowsAndIsCachedForOfflineStarts() throws Exception {
		File json = File.createTempFile("forecast", ".json");
		Files.write(json.toPath(), "{\"forecast\":[{\"dayTemp\":\"12\",\"dayWeather\":\"阵雨\"}]}"
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("amap.weather.url", json.toURI().toString());
		try {
			startApp();
			waitFor("the forecast", () -> text(R.id.temperatureTextView_main).equals("12℃"), 5000);
			assertEquals("阵雨", text(R.id.weatheraa));
			assertEquals(R.drawable.rain, imageRes(view(R.id.weather_image)));
			controller.pause().stop().destroy();
		} finally {
			System.clearProperty("amap.weather.url");
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		startApp();
		assertEquals("12℃", text(R.id.temperatureTextView_main));
		assertEquals("阵雨", text(R.id.weatheraa));
		assertEquals(R.drawable.shower, imageRes(view(R.id.weather_image)));
	}

	@Test
	public void weatherTextPicksItsIcon() {
		startApp();
		MainFragment main = fragment(MainFragment.class);
		String[][] cases = { { "雷阵雨", "rain" }, { "晴", "sunny" }, { "多云", "cloudy" },
				{ "雨夹雪", "snow" }, { "大雨", "rain" }, { "阴", "overcast" } };
		for (String[] c : cases) {
			main.onWeatherForecaseSearched(new AMapLocalWeatherForecast(Collections.singletonList(
					new AMapLocalDayWeatherForecast("3", c[0]))));
			assertEquals(c[0], app.getResources().getIdentifier(c[1], "drawable",
					app.getPackageName()), imageRes(view(R.id.weather_image)));
		}
		// an empty text falls back to the one cached
		main.onWeatherForecaseSearched(new AMapLocalWeatherForecast(Collections.singletonList(
				new AMapLocalDayWeatherForecast("", ""))));
		assertEquals("阴", text(R.id.weatheraa));
		assertEquals("3℃", text(R.id.temperatureTextView_main));
		assertTrue(imageRes(view(R.id.weather_image)) == R.drawable.overcast);
	}
}
