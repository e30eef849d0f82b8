package com.telvitor.bodyguards.activity;

import android.app.Activity;
import android.os.Bundle;

import com.telvitor.bodyguards.R;

/**
 * The navigation screen. The map navigation renderer is not part of this app, so the screen
 * shows its title only.
 */
public class MyNaviActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi);
		setTitle(R.string.navigation);
	}
}
