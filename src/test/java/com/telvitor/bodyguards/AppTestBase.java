package com.telvitor.bodyguards;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ble.ble.BleService;
import com.telvitor.bodyguards.adapter.BluetoothDeviceListAdapter;
import com.telvitor.bodyguards.activity.MainActivity;
import com.telvitor.bodyguards.activity.MainFragment;
import com.telvitor.bodyguards.app.MyApp;
import com.telvitor.bodyguards.service.LeProxy;
import com.telvitor.bodyguards.utils.Parameter;
import com.telvitor.bodyguards.view.MyListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as Android would (the host binds BleService), resets the app's static state
 * between tests, and plays the scooter through Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String SCOOTER = "44:A6:E5:00:00:01";

	protected Application app;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void resetStatics() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (Field f : Parameter.class.getFields()) {
			if (f.getType() == boolean.class) {
				f.set(null, f.getName().equals("isFirstAccess"));
			}
		}
		setStatic(LeProxy.class, "mInstance", null);
		setStatic(MainFragment.class, "isSend", false);
		// the account server is not there unless a test starts it
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	@After
	public void stopApp() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The host's part: Bluetooth on, BleService bound, then the launcher activity started. */
	protected void startApp() {
		shadowOf(MyApp.getBluetoothAdapter()).setEnabled(true);
		BleService service = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BleService.class), service.onBind(null));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, failing after the time in ms. */
	protected static void waitFor(String what, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T fragment(Class<T> type) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError(type + " not shown");
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The drawable resource an image view shows. */
	protected static int imageRes(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	protected void saveAddress(String address) {
		Parameter.savaToSharedStr(app, "address", address);
	}

	protected static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	protected static BluetoothAdapter adapter() {
		return MyApp.getBluetoothAdapter();
	}

	protected MyListView list() {
		return view(R.id.devicesListView_quit);
	}

	protected BluetoothDeviceListAdapter rows() {
		return (BluetoothDeviceListAdapter) ((HeaderViewListAdapter) list().getAdapter())
				.getWrappedAdapter();
	}

	/** An advertisement seen by the app's running scan. */
	protected void advertise(String address, int rssi, int mark) {
		waitFor("a scan", () -> !shadowOf(adapter()).getLeScanCallbacks().isEmpty(), 5000);
		byte[] record = new byte[31];
		record[15] = (byte) mark;
		record[16] = 0x23;
		shadowOf(adapter()).getLeScanCallbacks().iterator().next()
				.onLeScan(adapter().getRemoteDevice(address), rssi, record);
	}

	protected void searchAndFindScooter() {
		view(R.id.tab_quit).performClick();
		view(R.id.searchImageView_quit).performClick();
		advertise(SCOOTER, -60, 0xC3);
		waitFor("the scooter's row", () -> rows().getCount() == 1, 5000);
	}

	protected AlertDialog tapRow() {
		list().performItemClick(null, 1, 0);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void pair() {
		searchAndFindScooter();
		tapRow().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The scooter's controller: its GATT service, its side of the link, its frames. */
	protected class Scooter {
		final BluetoothGattService service = new BluetoothGattService(
				uuid("1000"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
				uuid("1002"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		/** Every frame the app has written, oldest first. */
		public final List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());
		final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
				uuid("1001"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0) {
			@Override
			public boolean setValue(byte[] value) {
				writes.add(value);
				return super.setValue(value);
			}
		};
		public BluetoothGatt gatt;

		public Scooter() {
			service.addCharacteristic(notify);
			service.addCharacteristic(write);
		}

		private UUID uuid(String shortId) {
			return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
		}

		/** The links the app has opened to the scooter, oldest first. */
		public List<BluetoothGatt> gatts() {
			return shadowOf(MyApp.getBluetoothAdapter().getRemoteDevice(SCOOTER))
					.getBluetoothGatts();
		}

		/** Accepts the app's latest link and waits until the app reports it up. */
		public void acceptLink() {
			waitFor("the app to open a link", () -> !gatts().isEmpty(), 5000);
			gatt = gatts().get(gatts().size() - 1);
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).allowCharacteristicNotification(notify);
			shadowOf(gatt).notifyConnection(SCOOTER);
			waitFor("the link to be up", () -> Parameter.isConnected, 5000);
		}

		public void send(int... frame) {
			notify.setValue(bytes(frame));
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
			idle();
		}

		public byte[] written() {
			return shadowOf(gatt).getLatestWrittenBytes();
		}

		/** Waits until the app's latest write is the frame. */
		public void expectWritten(byte[] frame) {
			waitFor("a write of " + Arrays.toString(frame),
					() -> Arrays.equals(frame, written()), 5000);
		}
	}
}
