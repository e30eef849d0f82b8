/*
 * Exercises the main screen. Most tests use a scooter that is already linked and check the command
 * frames that button touches write. They also check how incoming detail frames drive the dial,
 * battery text and button highlights, and how the presence signal and the dial's orientation
 * switch behave. The last tests call the frame parser, the speed and energy conversions and the
 * double-click detector directly. State carries across calls through Parameter's statics and the
 * "carVoltage" and "reaction" preferences, which tests set to change what the screen does.
 */
package com.telvitor.bodyguards.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.telvitor.bodyguards.AppTestBase;
import com.telvitor.bodyguards.R;
import com.telvitor.bodyguards.utils.DoubleClickObsever;
import com.telvitor.bodyguards.utils.Parameter;
import com.telvitor.bodyguards.utils.ReceiveMessage;
import com.telvitor.bodyguards.utils.SpeedAndTempertura;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The main screen: commands, status, presence, speed view, navigation. */
public class MainScreenTest extends AppTestBase {

	/**
	 * The head 0xC3, a length of 1, and the lock command code.
	 */
	private static final byte[] LOCK = bytes(0xC3, 1, 0x0C);
	/**
	 * Set by startLinked, which every test that uses it must call first.
	 */
	private Scooter scooter;

	/**
	 * Saving the address makes start-up open the link, and acceptLink completes it, so commands
	 * can be written at once.
	 */
	private void startLinked() {
		saveAddress(SCOOTER);
		startApp();
		scooter = new Scooter();
		scooter.acceptLink();
	}

	/** A finger down on the button and up inside it, or beside it. */
	private void touch(int id, boolean upInside) {
		// Coordinates are in the button's own frame. An up at -x lies half a button width to the
		// left of it, outside the button, so no click fires.
		View button = view(id);
		float x = button.getWidth() / 2f;
		float y = button.getHeight() / 2f;
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP,
				upInside ? x : -x, y, 0));
		// The sleep and idle let the click's handlers and the write run before the caller checks.
		sleep(100);
		idle();
	}

	private void touch(int id) {
		touch(id, true);
	}

	/** Lets the screen's clock run on until the toast shows. */
	private void awaitToast(int resId) {
		waitFor(app.getString(resId), () -> {
			// Each poll advances the screen's looper clock by 100 ms, so toasts posted with a
			// delay can appear.
			idleFor(100);
			return app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
		}, 5000);
	}

	private static int[] detail(int state, int speed, int tenthsOfVolts) {
		// Voltage is sent in tenths, high byte first; for example, 583 becomes 583 >> 8 = 2 and
		// 583 & 0xff = 0x47.
		return new int[] { 0xC3, 6, 0x20, state, speed, tenthsOfVolts >> 8, tenthsOfVolts & 0xff, 60 };
	}

	private boolean highlighted(int id) {
		// A button counts as highlighted when its text has the textColorgre color.
		return ((Button) view(id)).getCurrentTextColor() == app.getColor(R.color.textColorgre);
	}

	private float pointerAngle() throws Exception {
		// The target angle is private to RotateAnimation, so it is read by reflection from the
		// pointer's current animation.
		Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
		to.setAccessible(true);
		return (Float) to.get(view(R.id.pointerImageView_main).getAnimation());
	}

	@Test
	public void commandButtonsWriteTheirFrames() {
		startLinked();
		// the event's x and y are the button's own, wherever the button sits in its cell
		((View) view(R.id.lockButton_main).getParent()).setPadding(0, 40, 0, 0);
		idleFor(100);
		touch(R.id.lockButton_main);
		scooter.expectWritten(LOCK);
		touch(R.id.unlockButton_main);
		scooter.expectWritten(bytes(0xC3, 1, 0x0D));
		touch(R.id.findCarButton_main);
		scooter.expectWritten(bytes(0xC3, 1, 0x0F));
		touch(R.id.soundOff_setting);
		scooter.expectWritten(bytes(0xC3, 2, 0x10, 1));

		// start and the seat want a second press; one press only tells so
		touch(R.id.startButton_main);
		// One press of the start button only shows this toast.
		awaitToast(R.string.again_start);
		touch(R.id.openSeatCushion_setting);
		awaitToast(R.string.toast_doubleclick_open);
		// Three and a half seconds later the last write is still the sound frame, so neither
		// single press sent a frame of its own.
		idleFor(2500);
		sleep(1000);
		assertArrayEquals(bytes(0xC3, 2, 0x10, 1), scooter.written());

		// Two quick presses send the start frame, and two on the seat button send 0x11 with 1.
		touch(R.id.startButton_main);
		touch(R.id.startButton_main);
		scooter.expectWritten(bytes(0xC3, 1, 0x0E));
		touch(R.id.openSeatCushion_setting);
		touch(R.id.openSeatCushion_setting);
		scooter.expectWritten(bytes(0xC3, 2, 0x11, 1));

		// a release beside the button sends nothing
		touch(R.id.lockButton_main, false);
		sleep(1000);
		assertArrayEquals(bytes(0xC3, 2, 0x11, 1), scooter.written());
	}

	@Test
	public void detailFramesShowSpeedBatteryAndState() throws Exception {
		startLinked();
		// Speed 30 should put the pointer at speed2Angle(30). With no pack saved, 583 tenths reads
		// as 40%, shown green with the energy_40 icon, and state 0x10 highlights lock.
		scooter.send(detail(0x10, 30, 583));
		assertEquals(SpeedAndTempertura.speed2Angle(app, 30), pointerAngle(), 0.01);
		assertEquals("40%", text(R.id.energyTextView_main));
		assertEquals(R.drawable.energy_40, imageRes(view(R.id.energyImageView_main)));
		assertEquals(Color.GREEN, ((TextView) view(R.id.energyTextView_main)).getCurrentTextColor());
		assertTrue(highlighted(R.id.lockButton_main));

		// With a 48V pack saved, the same 583 tenths now reads as 100%.
		Parameter.savaToSharedStr(app, "carVoltage", "48V");
		scooter.send(detail(0x11, 0, 583));
		assertEquals("100%", text(R.id.energyTextView_main));
		assertTrue(highlighted(R.id.unlockButton_main));
		assertFalse(highlighted(R.id.lockButton_main));
		scooter.send(detail(0x12, 0, 583));
		assertTrue(highlighted(R.id.startButton_main));

		// the alarm blinks the tip light until the alarm stops
		scooter.send(detail(0x0F, 0, 583));
		waitFor("the tip light", () -> imageRes(view(R.id.tipStae_main)) == R.drawable.zhuangtai_tips_on, 3000);
		scooter.send(0xC3, 1, 0x0A);
		sleep(1500);
		idle();
		assertEquals(R.drawable.zhuangtai_tips_off, imageRes(view(R.id.tipStae_main)));
		// A single-byte lock frame also moves the highlight to the lock button.
		scooter.send(0xC3, 1, 0x0C);
		assertTrue(highlighted(R.id.lockButton_main));

		// Once the link drops, the display resets to 0% with the pointer at 0, and all six command
		// buttons are disabled.
		shadowOf(scooter.gatt).notifyDisconnection(SCOOTER);
		idle();
		assertEquals("0%", text(R.id.energyTextView_main));
		assertEquals(0, pointerAngle(), 0.01);
		for (int id : new int[] { R.id.lockButton_main, R.id.unlockButton_main,
				R.id.startButton_main, R.id.findCarButton_main, R.id.soundOff_setting,
				R.id.openSeatCushion_setting }) {
			assertFalse(view(id).isEnabled());
		}
	}

	@Test
	public void presenceGoesOutWhileOperatingUntilSwitchedOff() {
		startLinked();
		byte[] reaction = bytes(0xC3, 1, 0x12);
		scooter.send(0xC3, 3, 0x01, 16, 16);
		waitFor("verify", () -> scooter.written() != null && scooter.written()[2] == 0x13, 5000);
		// A second after the handshake, the last write is still not a presence signal, so
		// verification alone does not start one.
		sleep(1000);
		assertNotEquals(0x12, scooter.written()[2]);

		// The first detail frame starts the presence signal.
		scooter.send(detail(0x10, 0, 583));
		scooter.expectWritten(reaction);

		// after the link drops and comes back, one signal goes out every 200 ms, not two
		shadowOf(scooter.gatt).notifyDisconnection(SCOOTER);
		idle();
		scooter.acceptLink();
		scooter.send(0xC3, 3, 0x01, 16, 16);
		scooter.send(detail(0x10, 0, 583));
		scooter.expectWritten(reaction);
		sleep(1000);
		scooter.writes.clear();
		long start = System.nanoTime();
		sleep(2000);
		long ms = (System.nanoTime() - start) / 1000000;
		int sent = 0;
		// Iterating a copy keeps frames written during the loop out of the count.
		for (byte[] frame : scooter.writes.toArray(new byte[0][])) {
			sent += Arrays.equals(reaction, frame) ? 1 : 0;
		}
		// With one 200 ms timer, the count can be at most ms / 200 + 2; for example, about 2000 ms
		// allows 12. Two timers would send about twice as many and fail this check.
		assertTrue(sent + " in " + ms + " ms", sent > 0 && sent <= ms / 200 + 2);

		// Turning "reaction" off stops the signal, so after find-car the last write stays the
		// find-car frame.
		Parameter.savaToSharedStr(app, "reaction", "false");
		touch(R.id.findCarButton_main);
		scooter.expectWritten(bytes(0xC3, 1, 0x0F));
		sleep(1000);
		assertArrayEquals(bytes(0xC3, 1, 0x0F), scooter.written());
	}

	@Test
	public void twoDialTapsWithinFiveSecondsWhileConnectedTurnToLandscape() {
		saveAddress(SCOOTER);
		startApp();
		View dial = view(R.id.dialView);
		dial.performClick();
		dial.performClick();
		// Without a link, two taps do not turn the screen.
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		new Scooter().acceptLink();
		dial.performClick();
		// Taps 5.1 s apart do not count as a pair; the next tap, right after, completes a pair and
		// turns the screen to landscape.
		idleFor(5100);
		dial.performClick();
		idle();
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		dial.performClick();
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void navigationTextOpensTheNavigationScreen() {
		startApp();
		view(R.id.navigation_main).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyNaviActivity.class.getName(), next.getComponent().getClassName());
		// Building the activity from the captured intent checks that the navigation screen can
		// start and shows its title.
		MyNaviActivity navi = Robolectric.buildActivity(MyNaviActivity.class, next).setup().get();
		assertEquals(app.getString(R.string.navigation), navi.getTitle());
	}

	@Test
	public void framesAreReadOnlyWithTheRightHeadAndLength() {
		// The state is 0x12 and the speed 45. The voltage is 2 * 256 + 0x47 = 583 tenths, and the
		// temperature byte 65 converts to 25.
		ReceiveMessage detail = new ReceiveMessage(bytes(0xC3, 6, 0x20, 0x12, 45, 2, 0x47, 65),
				app, SCOOTER, null);
		assertTrue(detail.setDetailData());
		assertEquals(0x12, detail.getmState());
		assertEquals(45, detail.getSpeed());
		assertEquals(583, detail.getMenergy());
		assertEquals(25, (int) SpeedAndTempertura.getTemperrature(detail.getTemperature()));
		assertFalse(detail.isTireSize() || detail.isStopAlarm() || detail.voiceBroadcast(false, false));

		// The frame is refused when its head is 0xC4, when its length byte of 7 does not match the
		// six bytes that follow, or when its last byte is missing.
		assertFalse(frame(0xC4, 6, 0x20, 0x12, 45, 2, 0x47, 65).setDetailData());
		assertFalse(frame(0xC3, 7, 0x20, 0x12, 45, 2, 0x47, 65).setDetailData());
		assertFalse(frame(0xC3, 6, 0x20, 0x12, 45, 2, 0x47).setDetailData());
		assertTrue(frame(0xC3, 3, 0x01, 16, 14).isTireSize());
		// A tire-size frame needs both bytes after 0x01.
		assertFalse(frame(0xC3, 3, 0x01, 16).isTireSize());
		assertTrue(frame(0xC3, 1, 0x02).isLearn());
		assertTrue(frame(0xC3, 1, 0x03).isNoVerify());
		assertTrue(frame(0xC3, 1, 0x0A).isStopAlarm());
		for (int event : new int[] { 0x0C, 0x0D, 0x0E }) {
			// With the first flag true, only the lock, unlock and start codes are announced;
			// find-car, 0x0F, is not.
			assertTrue(frame(0xC3, 1, event).voiceBroadcast(true, false));
		}
		assertFalse(frame(0xC3, 1, 0x0F).voiceBroadcast(true, false));
		// This frame's length byte promises a code byte that never follows.
		assertFalse(frame(0xC3, 1).isLearn());
	}

	private ReceiveMessage frame(int... values) {
		return new ReceiveMessage(bytes(values), app, SCOOTER, null);
	}

	@Test
	public void batteryPercentFollowsThePacksTable() {
		startApp();
		// Each case gives a pack, a voltage in tenths and the expected text. An empty or unknown
		// pack such as "99V" uses the default table, so 543 gives 0% and 544 gives 10%. For 36V,
		// 363 gives 90% and 364 gives 100%.
		Object[][] cases = { { "", 543, "0%" }, { "", 544, "10%" }, { "60V", 612, "100%" },
				{ "36V", 363, "90%" }, { "36V", 364, "100%" }, { "84V", 764, "10%" },
				{ "72V", 700, "30%" }, { "99V", 583, "40%" } };
		for (Object[] c : cases) {
			Parameter.savaToSharedStr(app, "carVoltage", (String) c[0]);
			// Sending the broadcast directly feeds the screen a frame without any Bluetooth link.
			Parameter.sendBroadCast(MainActivity.ACTION_DATA, bytes(detail(0x10, 0, (Integer) c[1])),
					activity);
			idle();
			assertEquals(c[0] + " " + c[1], c[2], text(R.id.energyTextView_main));
			int percent = Integer.parseInt(((String) c[2]).replace("%", ""));
			// Values below 20% show red; the rest show green.
			assertEquals(percent < 20 ? Color.RED : Color.GREEN,
					((TextView) view(R.id.energyTextView_main)).getCurrentTextColor());
		}
	}

	@Test
	public void speedMapsOntoTheDial() {
		// 30 maps to 106 degrees and 60 to 212, a negative speed gives a negative angle, and
		// getEnergy turns 583 tenths into 58.3.
		assertEquals(0, SpeedAndTempertura.speed2Angle(app, 0));
		assertEquals(106, SpeedAndTempertura.speed2Angle(app, 30));
		assertEquals(212, SpeedAndTempertura.speed2Angle(app, 60));
		assertTrue(SpeedAndTempertura.speed2Angle(app, -5) < 0);
		assertEquals(58.3, SpeedAndTempertura.getEnergy(583), 1e-9);
	}

	@Test
	public void doubleClickNeedsTheSecondClickInTime() {
		final List<String> heard = new ArrayList<String>();
		DoubleClickObsever observer = new DoubleClickObsever(null,
				new DoubleClickObsever.OnDoubleClickListener() {
					@Override
					public void onDoubleClick(View v) {
						heard.add("double");
					}

					@Override
					public void onClickTimeout() {
						heard.add("single");
					}
				});
		// Two clicks in a row report one double click.
		observer.clicked();
		observer.clicked();
		idleFor(1000);
		// Clicks 500 ms apart report two singles, which shows the wait for a second click ends
		// within 500 ms.
		observer.clicked();
		idleFor(500);
		observer.clicked();
		idleFor(1000);
		assertEquals("[double, single, single]", heard.toString());
	}
}
