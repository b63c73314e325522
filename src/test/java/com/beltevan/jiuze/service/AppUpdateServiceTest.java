/*
 * Checks the app's update download as a user would meet it. The test starts the update service
 * with a download URL and file name, then polls the main looper until the app starts an activity,
 * which it takes as the install request. While polling it keeps the first notification posted
 * under id 0. Afterwards it opens the saved file as a zip to read its release notes. It also
 * checks that the notification's view reads 100% with a full bar, that the success toast was
 * shown, and that the install intent views the file as an Android package.
 */
package com.beltevan.jiuze.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Update download: file under external storage /Project/, progress notification, toast, install intent. */
public class AppUpdateServiceTest extends AppTest {

	@Test
	public void downloadsShowsProgressAndOffersInstall() throws Exception {
		Application app = app();
		// the update file the backend replacement serves (api/other/update names it)
		String url = "https://api.example/download/jiuze-1.1.apk";
		Intent start = new Intent(app, AppUpdateService.class)
				.putExtra("url", url).putExtra("fileName", "jiuze-1.1.apk");
		// create() then startCommand with flags 0 and start id 1 run the service as the system
		// would; the download's results only appear later, so the loop below waits for them.
		Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		Intent install = null;
		long end = System.currentTimeMillis() + 15000;
		// Each pass idles the main looper so posted callbacks run, keeps notification id 0 once it
		// first appears, and stops when an activity start is recorded. The 15-second deadline
		// fails the test rather than spinning forever, and the 20 ms sleep gives the download time
		// between passes.
		while (install == null) {
			if (shown == null) {
				shown = shadowOf(nm).getNotification(0);
			}
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
			if (System.currentTimeMillis() > end) {
				fail("no install intent");
			}
			Thread.sleep(20);
		}

		File file = new File(Environment.getExternalStorageDirectory(), "Project/jiuze-1.1.apk");
		// the whole file: the backend's update, a zip holding its release notes
		try (ZipFile zip = new ZipFile(file)) {
			String notes = new String(zip.getInputStream(zip.getEntry("update.txt")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(notes, notes.startsWith("version 1.1\n"));
		}
		assertNotNull("progress notification", shown);
		assertEquals(R.layout.dialog_notifupdate, shown.contentView.getLayoutId());
		// apply() inflates the notification's remote layout into real views, so the text and bar
		// can be read as they were last set.
		View progress = shown.contentView.apply(app, null);
		assertEquals("100%", ((TextView) progress.findViewById(R.id.content_view_text1)).getText().toString());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.content_view_progress)).getProgress());
		assertEquals(app.getString(R.string.download_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
