package com.telvitor.bodyguards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.telvitor.bodyguards.activity.MainActivity;
import com.telvitor.bodyguards.activity.MainFragment;
import com.telvitor.bodyguards.activity.QuitFragment;
import com.telvitor.bodyguards.utils.Parameter;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startsWithMainScreenShownAndConnectScreenReadyAndServiceBound() {
		startApp();
		assertTrue(fragment(MainFragment.class).isVisible());
		assertTrue(fragment(QuitFragment.class).isHidden());
		assertTrue(Parameter.HEIGHT > 0);

		view(R.id.tab_quit).performClick();
		idle();
		assertTrue(fragment(QuitFragment.class).isVisible());
		assertFalse(fragment(MainFragment.class).isVisible());

		// LeProxy holds the bound service: it can open a link
		assertTrue(MainActivity.mBluetoothService.connect(SCOOTER, false));
		assertEquals(1, new Scooter().gatts().size());
	}

	@Test
	public void linkStateAndDataReachBothScreens() {
		startApp();
		Button lock = view(R.id.lockButton_main);
		assertFalse(lock.isEnabled());

		Parameter.sendBroadCast(MainActivity.ACTION_STATE, 1, activity);
		idle();
		assertTrue(Parameter.isConnected);
		assertTrue(lock.isEnabled());

		// a detail frame: 58.3 V on the default 60 V pack
		Parameter.sendBroadCast(MainActivity.ACTION_DATA, bytes(0xC3, 6, 0x20, 0x11, 0, 2, 0x47, 60),
				activity);
		idle();
		assertEquals("40%", ((TextView) view(R.id.energyTextView_main)).getText().toString());

		Parameter.isOperation = true;
		Parameter.sendBroadCast(MainActivity.ACTION_STATE, 0, activity);
		idle();
		assertFalse(Parameter.isConnected);
		assertFalse(Parameter.isOperation);
		assertFalse(lock.isEnabled());
		assertEquals("0%", ((TextView) view(R.id.energyTextView_main)).getText().toString());
	}

	@Test
	public void openedAgainAfterALinkWasUpStartsOffThenReconnects() {
		saveAddress(SCOOTER);
		startApp();
		Scooter scooter = new Scooter();
		scooter.acceptLink();
		scooter.send(0xC3, 3, 0x01, 16, 16);
		scooter.send(0xC3, 6, 0x20, 0x11, 0, 2, 0x47, 60);
		waitFor("operation", () -> Parameter.isOperation, 5000);
		waitFor("first access over", () -> !Parameter.isFirstAccess, 5000);
		controller.pause().stop().destroy();

		startApp();
		assertFalse(Parameter.isConnected);
		assertEquals(R.drawable.car_line_off, imageRes(view(R.id.carConnectImageView_main)));
		assertFalse(view(R.id.lockButton_main).isEnabled());

		scooter = new Scooter();
		scooter.acceptLink();
		scooter.send(0xC3, 3, 0x01, 16, 16);
		scooter.send(0xC3, 6, 0x20, 0x11, 0, 2, 0x47, 60);
		waitFor("the buttons", () -> view(R.id.lockButton_main).isEnabled(), 5000);
	}
}
