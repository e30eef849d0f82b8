/*
 * Drives the wheel picker inside a Robolectric activity with a five-item adapter. Each listener
 * appends a line to a shared log, so the tests can check the order of callbacks. The tests then
 * compare the rows the wheel lays out after drags, taps, clamped selections and adapter changes.
 * Each test must build its wheel through the helper first, because the helper registers the
 * listeners and gives the wheel its 300 by 500 pixel size.
 */
package com.telvitor.bodyguards;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitor.bodyguards.adapter.WheelViewAdapter;
import com.telvitor.bodyguards.listener.OnWheelChangedListener;
import com.telvitor.bodyguards.listener.OnWheelClickedListener;
import com.telvitor.bodyguards.listener.OnWheelScrollListener;
import com.telvitor.bodyguards.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The wheel picker, used as the README shows. */
public class WheelViewTest extends AppTestBase {

	/**
	 * JUnit creates a new test instance for each test, so every test starts with an empty log.
	 */
	private final List<String> heard = new ArrayList<String>();

	/** The README's adapter, with observers kept so a change can be announced. */
	private static class Packs implements WheelViewAdapter {
		/**
		 * Not final, so a test can replace the contents and then announce the change; the item
		 * count is read from the current array on each call.
		 */
		String[] packs = { "36V", "48V", "60V", "72V", "84V" };
		final DataSetObservable observers = new DataSetObservable();

		public int getItemsCount() {
			return packs.length;
		}

		public View getItem(int index, View convertView, ViewGroup parent) {
			// The recycled view is ignored, so every call builds a fresh row.
			TextView text = new TextView(parent.getContext());
			text.setText(packs[index]);
			return text;
		}

		/**
		 * Empty rows have no text, so the helper below prints them as "[]".
		 */
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return new TextView(parent.getContext());
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			observers.registerObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			observers.unregisterObserver(observer);
		}
	}

	private WheelView wheel(Packs packs) {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(screen);
		wheel.setViewAdapter(packs);
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				heard.add("changed " + oldValue + "->" + newValue);
			}
		});
		wheel.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView w, int index) {
				heard.add("clicked " + index);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				heard.add("started");
			}

			public void onScrollingFinished(WheelView w) {
				heard.add("finished");
			}
		});
		screen.setContentView(wheel);
		// Without an exact measure and layout the wheel has no children to inspect.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 300, 500);
		return wheel;
	}

	/**
	 * The cast holds because this adapter hands out only TextViews, for both items and empty rows.
	 */
	private static String shown(WheelView wheel) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < wheel.getChildCount(); i++) {
			sb.append('[').append(((TextView) wheel.getChildAt(i)).getText()).append(']');
		}
		return sb.toString();
	}

	private static void touch(WheelView wheel, int action, float y) {
		// x is 150, the middle of the 300-pixel width, so only y varies between touches.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 150, y, 0));
	}

	@Test
	public void dragMovesTheCurrentItemAndTapReportsTheItem() {
		WheelView wheel = wheel(new Packs());
		// Item 0 sits in the middle of the five rows, so the two rows above it are empty.
		assertEquals("[][][36V][48V][60V]", shown(wheel));
		// An upward drag of 200 pixels selects item 2.
		touch(wheel, MotionEvent.ACTION_DOWN, 400);
		touch(wheel, MotionEvent.ACTION_MOVE, 200);
		touch(wheel, MotionEvent.ACTION_UP, 200);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("[36V][48V][60V][72V][84V]", shown(wheel));
		// the row below the middle one
		touch(wheel, MotionEvent.ACTION_DOWN, 350);
		touch(wheel, MotionEvent.ACTION_UP, 350);
		// The drag reports a single change from 0 to 2, between start and finish, and the later
		// tap adds no scroll events.
		assertEquals("[started, changed 0->2, finished, clicked 3]", heard.toString());

		Packs none = new Packs();
		none.packs = new String[0];
		// When the adapter is empty, all five rows are empty items.
		wheel.setViewAdapter(none);
		assertEquals("[][][][][]", shown(wheel));
	}

	@Test
	public void currentItemIsClampedAndFollowsTheAdapter() {
		Packs packs = new Packs();
		WheelView wheel = wheel(packs);
		// 99 clamps to the last index, 4, and -3 clamps to 0; each of these moves, and the later
		// one back to 4, logs a change.
		wheel.setCurrentItem(99);
		assertEquals(4, wheel.getCurrentItem());
		wheel.setCurrentItem(-3);
		assertEquals(0, wheel.getCurrentItem());
		wheel.setCurrentItem(4);

		// Shrinking the adapter to two items while item 4 is selected clamps the selection to 1.
		// The new item 1 takes the middle row, with 24V above it and empty rows filling the rest.
		packs.packs = new String[] { "24V", "36V" };
		packs.observers.notifyChanged();
		assertEquals(1, wheel.getCurrentItem());
		assertEquals("[][24V][36V][][]", shown(wheel));
		assertEquals("[changed 0->4, changed 4->0, changed 0->4, changed 4->1]", heard.toString());
	}
}
