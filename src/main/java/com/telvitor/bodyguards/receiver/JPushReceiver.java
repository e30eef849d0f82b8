/*
 * Receives JPush broadcasts and branches on the intent action; most actions are only logged. For a
 * received notification, the extras JSON becomes a local notification plus a stored PushInfo
 * record, and ACTION_RECEIVE_PUSH is then broadcast so other components can react to the new
 * entry. sendNotification builds that notification with a tap PendingIntent that carries the
 * original bundle back to this receiver as ACTION_CLICK_PUSH_NOTIFICATION. That action is handled
 * here by calling IntentTools.showHistoryIntentActivity.
 */
package com.telvitor.bodyguards.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telvitor.bodyguards.R;
import com.telvitor.bodyguards.db.PushDB;
import com.telvitor.bodyguards.entity.PushInfo;
import com.telvitor.bodyguards.utils.IntentTools;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = JPushReceiver.class.getSimpleName();
	private static final String CLASS_NAME = JPushReceiver.class.getName();
	/**
	 * Both action strings are prefixed with the fully qualified class name, so they cannot collide
	 * with JPush's own action names handled in onReceive.
	 */
	public static final String ACTION_CLICK_PUSH_NOTIFICATION = CLASS_NAME + ".ACTION_CLICK_PUSH_NOTIFICATION";
	public static final String ACTION_RECEIVE_PUSH = CLASS_NAME + ".ACTION_RECEIVE_PUSH";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[JPushReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// Custom messages are only logged; nothing is shown or stored for them.
			String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
			String content_type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: alert: " + alert);
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: content_type: " + content_type);
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: extra: " + extra);
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: message: " + message);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// Same key as the extra read below: the extras JSON is both logged and parsed.
			String jsonMsg = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
			String content_type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.i(TAG, "[JPushReceiver] 通知: alert: " + alert);
			Log.i(TAG, "[JPushReceiver] 通知: content_type: " + content_type);
			Log.i(TAG, "[JPushReceiver] 通知: extra: " + extra);
			Log.i(TAG, "[JPushReceiver] 通知: message: " + message);
			try {
				// JSONObject.getString throws when "title", "content" or "imageurl" is missing.
				// The whole rest of the branch is then skipped: no notification, no stored record,
				// no ACTION_RECEIVE_PUSH broadcast.
				JSONObject jsonObject = new JSONObject(jsonMsg);
				String title = jsonObject.getString("title");
				String content = jsonObject.getString("content");
				String imageUrl = jsonObject.getString("imageurl");
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				// The notification is posted before the database insert, so a failure while
				// storing still leaves the notification visible.
				sendNotification(context, notifactionId, title, content, bundle);
				PushInfo pi = new PushInfo();
				pi.setContent(content);
				pi.setTitle(title);
				pi.setImagePath(imageUrl);
				// Stored in whole seconds, not milliseconds; for example, 5,999 ms divides to 5.
				pi.setDate(System.currentTimeMillis() / 1000);
				PushDB pushDB = new PushDB(context);
				pushDB.insterPush(pi);
				// The PushDB is closed right after the single insert; a new one is opened for each
				// notification.
				pushDB.close();
				// Sent only after the record is stored, so anything reloading on this broadcast
				// already sees the new entry.
				context.sendBroadcast(new Intent(ACTION_RECEIVE_PUSH));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.i(TAG, "[JPushReceiver] 用户点击打开了通知：" + bundle);

		} else if (ACTION_CLICK_PUSH_NOTIFICATION.equals(intent.getAction())) {
			Log.i(TAG, "[JPushReceiver] 用户点击了通知（自定义）：" + bundle);
			IntentTools.showHistoryIntentActivity(context);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.d(TAG, "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 显示推送通知，点击时广播 ACTION_CLICK_PUSH_NOTIFICATION
	public void sendNotification(Context context, int notificationId, String title, String content, Bundle bundle) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setWhen(System.currentTimeMillis());
		builder.setTicker(title);
		Intent intent = new Intent(ACTION_CLICK_PUSH_NOTIFICATION);
		intent.putExtras(bundle);
		// The request code comes from a random UUID's hash, so each notification gets its own
		// PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would overwrite the extras of
		// earlier, still-visible notifications.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		// Assigns the flags field outright, replacing whatever flags the builder set with
		// FLAG_AUTO_CANCEL alone.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses JPush's notification id, so a repeated id replaces the notification already shown
		// under it instead of adding another.
		notificationManager.notify(notificationId, notification);
	}
}
