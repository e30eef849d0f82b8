package com.telvitor.bodyguards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
}
