/*
 * Exercises the connect screen through the shared test base: it opens the quit tab, advertises
 * devices, and taps rows and dialog buttons. A scripted scooter accepts links and trades frames
 * with the app. The tests check the device rows, the toasts, the saved "address" preference and
 * the static flags in Parameter. Scan results, handshakes and timers arrive asynchronously, so
 * most checks poll with waitFor and a time limit.
 */
package com.telvitor.bodyguards.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvitor.bodyguards.AppTestBase;
import com.telvitor.bodyguards.R;
import com.telvitor.bodyguards.adapter.BluetoothDeviceListAdapter;
import com.telvitor.bodyguards.entity.BluetoothDeviceInfo;
import com.telvitor.bodyguards.utils.Parameter;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The connect screen: scan, pair, handshake, reconnect at start, disconnect. */
public class ConnectScreenTest extends AppTestBase {

	/**
	 * Returns the text of the most recent toast only, so a later toast hides an earlier one.
	 */
	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void searchListsCompanyDevicesStrongestFirst() {
		startApp();
		view(R.id.tab_quit).performClick();
		view(R.id.searchImageView_quit).performClick();
		advertise("44:A6:E5:00:00:02", -85, 0xC3);
		advertise(SCOOTER, -60, 0xC3);
		advertise("12:34:56:78:9A:BC", -40, 0xC3);
		advertise("44:A6:E5:00:00:03", -30, 0x00);
		waitFor("two rows", () -> rows().getCount() == 2, 5000);
		// The sleep and a second count show that no late advert adds a row.
		sleep(300);
		idle();
		assertEquals(2, rows().getCount());
		View first = rows().getView(0, null, list());
		// The row title is the address followed by a version suffix, and a signal of -60 shows the
		// rssi_5 icon.
		assertEquals(SCOOTER + "_V2.3", ((TextView) first
				.findViewById(R.id.deviceAdressTextView_item_bluetooth_devices)).getText());
		assertEquals(R.drawable.rssi_5,
				imageRes(first.findViewById(R.id.readyImageView_item_bluetooth_devices)));
		// The -85 device comes second, after the stronger scooter.
		assertEquals("44:A6:E5:00:00:02", rows().getItem(1).getAddress());
	}

	@Test
	public void pullingTheListDownScans() {
		startApp();
		view(R.id.tab_quit).performClick();
		idle();
		// The pull is 180 dp converted to pixels for this display density, so the gesture covers
		// the same physical distance on any screen.
		float pull = 3 * 60 * app.getResources().getDisplayMetrics().density;
		list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 5 + pull, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 5 + pull, 0));
		advertise(SCOOTER, -60, 0xC3);
		waitFor("the scooter's row", () -> rows().getCount() == 1, 5000);
	}

	@Test
	public void searchWithBluetoothOffSaysSo() {
		startApp();
		// With Bluetooth reported off, a search only shows a toast and registers no LE scan
		// callback.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle();
		view(R.id.searchImageView_quit).performClick();
		assertEquals(app.getString(R.string.bluetooth_is_not_available), toast());
		assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void pairConnectsAndTimesOutWithoutHandshake() {
		startApp();
		Scooter scooter = new Scooter();
		searchAndFindScooter();
		// Declining the pair dialog opens no GATT link and leaves the row idle.
		tapRow().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(scooter.gatts().isEmpty());
		assertFalse(rows().getItem(0).isConnecting());

		// Accepting marks the row as connecting, saves the address and opens exactly one link.
		tapRow().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(rows().getItem(0).isConnecting());
		assertEquals(SCOOTER, Parameter.getToShareStr(app, "address"));
		assertEquals(1, scooter.gatts().size());

		// With no handshake the attempt times out, within 17 s here, and then clears the saved
		// address and the row's connecting flag.
		waitFor("the time-out", () -> app.getString(R.string.connect_time_out).equals(toast()),
				17000);
		assertEquals("", Parameter.getToShareStr(app, "address"));
		assertFalse(rows().getItem(0).isConnecting());
	}

	@Test
	public void handshakeVerifiesLearnsThenOperatesWithAutoConnect() {
		// The adapter's own address is the six bytes the app puts into its verify and learn
		// replies.
		shadowOf(adapter()).setAddress("11:22:33:44:55:66");
		startApp();
		pair();
		Scooter scooter = new Scooter();
		scooter.acceptLink();
		// Each frame's second byte counts the bytes after it. Here 3 covers 0x01, 16, 16, and the
		// reply's 7 covers the 0x13 code plus the six address bytes.
		scooter.send(0xC3, 3, 0x01, 16, 16);
		scooter.expectWritten(bytes(0xC3, 7, 0x13, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66));
		scooter.send(0xC3, 1, 0x02);
		scooter.expectWritten(bytes(0xC3, 7, 0x14, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66));
		// A verify and learn exchange alone does not put the app into operation; the detail frame
		// below does.
		assertFalse(Parameter.isOperation);

		scooter.send(0xC3, 6, 0x20, 0x10, 0, 2, 0x47, 60);
		waitFor("operation", () -> Parameter.isOperation, 5000);
		assertEquals(SCOOTER, Parameter.getToShareStr(app, "address"));
		// auto-connect is on: when the scooter drops the link, the app opens a new one
		shadowOf(scooter.gatt).notifyDisconnection(SCOOTER);
		// A second link in the scooter's list is the new one that auto-connect opened.
		assertEquals(2, scooter.gatts().size());
	}

	@Test
	public void unverifiedPhoneIsToldAndForgotten() {
		startApp();
		pair();
		Scooter scooter = new Scooter();
		scooter.acceptLink();
		scooter.send(0xC3, 3, 0x01, 16, 16);
		// Waiting for the 0x13 reply makes sure the rejection arrives after the app has asked to
		// be verified.
		waitFor("verify", () -> scooter.written() != null && scooter.written()[2] == 0x13, 5000);
		scooter.send(0xC3, 1, 0x03);
		waitFor("the link to drop", () -> !shadowOf(scooter.gatt).isConnected(), 5000);
		// the registration upload, with no account server here, may tell of that later
		assertTrue(ShadowToast.showedToast(app.getString(R.string.no_verify)));
		assertEquals("", Parameter.getToShareStr(app, "address"));
		assertFalse(Parameter.isOperation);
	}

	@Test
	public void reconnectsAtStartToTheSavedScooterThenGivesUp() {
		// With an address saved, start-up opens a link at once, before any scan, which accounts
		// for the one link seen next.
		saveAddress(SCOOTER);
		startApp();
		Scooter scooter = new Scooter();
		assertEquals(1, scooter.gatts().size());
		advertise(SCOOTER, -60, 0xC3);
		waitFor("a link from the scan", () -> scooter.gatts().size() == 2, 5000);
		// The retries end with the auto_connect_fail toast, within 35 s here, and with the saved
		// address cleared.
		waitFor("auto_connect_fail", () -> app.getString(R.string.auto_connect_fail).equals(toast()),
				35000);
		assertEquals("", Parameter.getToShareStr(app, "address"));
	}

	@Test
	public void disconnectDropsTheLinkAndResetsTheRow() throws Exception {
		startApp();
		pair();
		Scooter scooter = new Scooter();
		scooter.acceptLink();
		// Kept so the test can later show that tapping the row builds a new dialog rather than
		// reusing this one.
		AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();

		fragment(QuitFragment.class).disConnected();
		idle();
		assertFalse(shadowOf(scooter.gatt).isConnected());
		assertFalse(Parameter.isConnected);
		assertFalse(rows().getItem(0).isConnecting());
		// The connect timer is private, so reflection is the only way to check that disconnecting
		// cleared it.
		Field timer = QuitFragment.class.getDeclaredField("mConnectTimer");
		timer.setAccessible(true);
		assertNull(timer.get(fragment(QuitFragment.class)));
		// no longer running: the row opens the pair dialog again
		assertNotSame(before, tapRow());
	}

	@Test
	public void deviceRowsSortByRssiAndShowVersionAndSignal() {
		// The adapter is used on its own, with no screen, and rows are built with a null parent.
		BluetoothDeviceListAdapter rows = new BluetoothDeviceListAdapter(app);
		int[] rssis = { -90, -50, -70, -120 };
		for (int i = 0; i < rssis.length; i++) {
			BluetoothDeviceInfo device = new BluetoothDeviceInfo();
			device.setAddress("44:A6:E5:00:00:0" + i);
			device.setRssi(rssis[i]);
			device.setVersion(0x10);
			assertTrue(rows.addDevice(device));
		}
		BluetoothDeviceInfo again = new BluetoothDeviceInfo();
		again.setAddress("44:A6:E5:00:00:00");
		// A second device with an address already in the list is refused.
		assertFalse(rows.addDevice(again));
		rows.updateRssi("44:A6:E5:00:00:00", -40);
		// After the -90 device rises to -40, the rows re-sort strongest first: -40, -50, -70,
		// -120.
		rows.notifyDataSetChanged();
		int[] expected = { -40, -50, -70, -120 };
		// Both -40 and -50 show rssi_5, -70 shows rssi_4 and -120 shows rssi_0.
		int[] icons = { R.drawable.rssi_5, R.drawable.rssi_5, R.drawable.rssi_4, R.drawable.rssi_0 };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], rows.getItem(i).getRssi());
			View row = rows.getView(i, null, null);
			assertEquals(icons[i],
					imageRes(row.findViewById(R.id.readyImageView_item_bluetooth_devices)));
		}
		// A version value of 0x10 appears in the row title as "_V1.0".
		assertTrue(((TextView) rows.getView(0, null, null)
				.findViewById(R.id.deviceAdressTextView_item_bluetooth_devices)).getText()
				.toString().endsWith("_V1.0"));
	}
}
