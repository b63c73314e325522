package com.beltevan.jiuze.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.beltevan.jiuze.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Update download: file under external storage /Project/, progress notification, toast, install intent. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateServiceTest {

	private final byte[] apk = new byte[5000];
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/download/jiuze.apk", ex -> {
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(200, apk.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(apk);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsShowsProgressAndOffersInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/download/jiuze.apk";
		Intent start = new Intent(app, AppUpdateService.class)
				.putExtra("url", url).putExtra("fileName", "jiuze.apk");
		Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		Intent install = null;
		long end = System.currentTimeMillis() + 15000;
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

		File file = new File(Environment.getExternalStorageDirectory(), "Project/jiuze.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertNotNull("progress notification", shown);
		assertEquals(R.layout.dialog_notifupdate, shown.contentView.getLayoutId());
		View progress = shown.contentView.apply(app, null);
		assertEquals("100%", ((TextView) progress.findViewById(R.id.content_view_text1)).getText().toString());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.content_view_progress)).getProgress());
		assertEquals(app.getString(R.string.download_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
