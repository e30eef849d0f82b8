package com.telvitor.bodyguards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.bodyguards.activity.HistoryActivity;
import com.telvitor.bodyguards.db.PushDB;
import com.telvitor.bodyguards.entity.PushInfo;
import com.telvitor.bodyguards.receiver.JPushReceiver;

import accountserver.AccountServer;
import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Pushed news: the JPush broadcast, the notification, the history screen. */
public class PushTest extends AppTestBase {

	private AccountServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The account server stand-in, serving a.png, reached through the proxy settings. */
	private void startServer() throws Exception {
		File uploads = Files.createTempDirectory("uploads").toFile();
		Files.copy(Paths.get("src/main/res/drawable/sunny.png"), new File(uploads, "a.png").toPath());
		server = new AccountServer(0, uploads);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	private void push(String extraJson) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extraJson)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		idle();
	}

	private List<PushInfo> stored() {
		PushDB db = new PushDB(app);
		List<PushInfo> list = db.queryPush();
		db.close();
		return list;
	}

	private void store(String title, String imagePath, long date) {
		PushInfo pi = new PushInfo();
		pi.setTitle(title);
		pi.setImagePath(imagePath);
		pi.setDate(date);
		PushDB db = new PushDB(app);
		db.insterPush(pi);
		db.close();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean showsDownload(ListView list, int position) {
		Drawable image = ((ImageView) row(list, position).findViewById(R.id.dynamic_img))
				.getDrawable();
		return image instanceof BitmapDrawable
				&& ((BitmapDrawable) image).getBitmap().getWidth() == 252;
	}

	@Test
	public void notificationPushIsStoredShownAnnouncedAndOpensHistory() throws Exception {
		push("{\"title\":\"Recall\",\"content\":\"Check the brakes\",\"imageurl\":\"/data/upload/a.png\"}");
		assertEquals(1, stored().size());
		assertEquals("Check the brakes", stored().get(0).getContent());
		assertEquals("/data/upload/a.png", stored().get(0).getImagePath());
		Notification n = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("Recall", shadowOf(n).getContentTitle());
		assertEquals("Check the brakes", shadowOf(n).getContentText());
		assertEquals(JPushReceiver.ACTION_RECEIVE_PUSH, shadowOf(app).getBroadcastIntents()
				.get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

		push("{\"title\":\"No image key\",\"content\":\"x\"}");
		assertEquals(1, stored().size());

		n.contentIntent.send();
		idle();
		assertEquals(HistoryActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyListsNewestFirstWithImagesDeletesAndGrows() throws Exception {
		startServer();
		long day = 24 * 3600;
		long jan15 = 20468 * day + 12 * 3600;
		store("oldest", "/data/upload/a.png", jan15);
		store("middle", "/data/upload/", jan15 + day);
		store("newest", "", jan15 + 2 * day);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.history_list);
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		String[] titles = { "newest", "middle", "oldest" };
		String[] dates = { "2026-01-17", "2026-01-16", "2026-01-15" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((PushInfo) rows.getItem(i)).getTitle());
			assertEquals(dates[i], ((TextView) row(list, i).findViewById(R.id.dynamic_date)).getText());
		}
		waitFor("the image", () -> showsDownload(list, 2), 5000);
		assertEquals(R.drawable.plugin_camera_no_pictures,
				imageRes(row(list, 1).findViewById(R.id.dynamic_img)));

		row(list, 1).findViewById(R.id.right_layout).performClick();
		assertEquals(2, rows.getCount());
		assertEquals("oldest", ((PushInfo) rows.getItem(1)).getTitle());
		assertEquals(2, stored().size());

		push("{\"title\":\"Fresh\",\"content\":\"y\",\"imageurl\":\"\"}");
		assertEquals(3, rows.getCount());
		assertEquals("Fresh", ((PushInfo) rows.getItem(0)).getTitle());
	}

	@Test
	public void pushStoreKeepsOrderAndDeletes() {
		PushDB db = new PushDB(app);
		assertNull(db.queryLastPush());
		db.close();
		store("first", null, 1);
		store("second", null, 2);
		db = new PushDB(app);
		assertEquals("second", db.queryLastPush().getTitle());
		db.delete(db.queryLastPush().getId());
		assertEquals("first", db.queryLastPush().getTitle());
		assertEquals(1, db.queryPush().size());
		db.close();
	}

	@Test
	public void imagePathsAsFullUrlsListsAndMissingFiles() throws Exception {
		startServer();
		store("missing", "/data/upload/none.png", 1);
		store("list", "/data/upload/none.png,/data/upload/a.png", 2);
		store("url", "image: http://server.example/data/upload/a.png", 3);
		ListView list = (ListView) Robolectric.buildActivity(HistoryActivity.class).setup().get()
				.findViewById(R.id.history_list);
		waitFor("the image", () -> showsDownload(list, 0), 5000);
		sleep(500);
		assertTrue(!showsDownload(list, 2));
		// the list row asks only for its first entry, none.png; a.png, which the url row
		// downloaded, fits it too
		assertTrue(showsDownload(list, 1));
	}
}
