package com.telvitor.bodyguards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Not a test: the README's start command. Robolectric hosts the app, doing only the host's part
 * (Android would create MyApp and bind BleService), starts the launcher activity and prints what
 * the screen shows.
 */
public class AppHost extends AppTestBase {

	@Test
	public void start() {
		startApp();
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			System.out.println(id + " \"" + ((TextView) view).getText() + "\""
					+ (view.isEnabled() ? "" : " (disabled)"));
		} else if (view instanceof ImageView && !id.isEmpty()) {
			System.out.println(id + " [image]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
