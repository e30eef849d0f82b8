package com.telvitor.bodyguards.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.telvitor.bodyguards.R;
import com.telvitor.bodyguards.adapter.DynamicAdapter;
import com.telvitor.bodyguards.receiver.JPushReceiver;
import com.telvitor.bodyguards.view.SwipeListView;

/**
 * The pushed news, newest first; a push that arrives while the screen is open is added at the
 * top.
 */
public class HistoryActivity extends Activity {

	private DynamicAdapter mAdapter;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mAdapter.refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		SwipeListView listView = (SwipeListView) findViewById(R.id.history_list);
		int rightWidth = getResources().getDimensionPixelSize(R.dimen.right_width);
		listView.setRightViewWidth(rightWidth);
		mAdapter = new DynamicAdapter(this, rightWidth);
		// A deleted row's view is used again for another push: slide it back first.
		mAdapter.setOnRightItemClickListener(new SwipeListView.OnRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				v.scrollTo(0, 0);
			}
		});
		listView.setAdapter(mAdapter);
		registerReceiver(mReceiver, new IntentFilter(JPushReceiver.ACTION_RECEIVE_PUSH));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
