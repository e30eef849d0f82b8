package com.telvitor.bodyguards.utils;

import android.content.Context;
import android.content.Intent;

import com.telvitor.bodyguards.activity.HistoryActivity;

public class IntentTools {

	/** Opens the history screen; the context may be a receiver's. */
	public static void showHistoryIntentActivity(Context context) {
		Intent intent = new Intent(context, HistoryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
