/*
 * Checks app start-up: the welcome screen copies the bundled database and opens login after its
 * delay, and the version check either offers an APK whose finished download goes to the package
 * installer or shows nothing when the installed version is current. The StubServer rule answers
 * the app's requests, and setUpdateVersion raises the version it offers. checkUpdate starts the
 * app, moves the main looper past the check's delay, joins the XmlDownloadThread instances that
 * are running and then drains the looper, so the results they post are handled before any
 * assertion.
 */
package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DownloadParam;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.XmlDownloadListener;
import com.ixneren.etextbook.XmlDownloadThread;
import com.ixneren.etextbook.XmlType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Rule
	public StubServer server = new StubServer();

	@After
	public void close() {
		App.close();
	}

	@Test
	public void startCopiesTheDatabaseAndOpensLoginAfterItsDelay() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("电子课本", App.screen(welcome));
		File db = welcome.getDatabasePath("E_TextBook.db");
		// The copied database must match the asset byte for byte.
		assertArrayEquals(welcome.getAssets().open("E_TextBook.db").readAllBytes(), Files.readAllBytes(db.toPath()));
		// At 900 ms nothing has started yet; 100 ms more reaches the 1 s delay, after which login
		// opens and welcome finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		App.next(welcome, LoginActivity.class);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void aNewerVersionOffersTheApkAndTheFinishedDownloadGoesToTheInstaller() throws Exception {
		// Version 2 is offered so the check finds a newer version and shows the dialog.
		server.server.setUpdateVersion(2);
		LoginActivity login = checkUpdate();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		assertEquals("发现新版本，是否下载更新？", shadowOf(dialog).getMessage().toString());
		// Confirming queues exactly one DownloadManager request for the APK.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DownloadManager manager = (DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals("http://files.example/apk/SH_ETextbook.apk", request.getUri().toString());
		// Marking the request successful and broadcasting completion for download id 0 makes the
		// app build the install intent.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		login.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();

		Intent install = shadowOf(login.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Compared by path: the APK is expected in the app's external files directory.
		assertEquals(new File(login.getExternalFilesDir(null), "SH_ETextbook.apk").toURI().getPath(), install.getData().getPath());
	}

	@Test
	public void theInstalledVersionShowsNothing() throws Exception {
		checkUpdate();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theUpdateXmlReachesItsParserWithNothingAfterTheDocument() throws Exception {
		List<Object> got = new ArrayList<>();
		DownloadParam param = new DownloadParam();
		param.setXmlType(XmlType.checkVersion);
		param.setDownloadUrl("http://update.publisher.example/reader-shanghai-android/sh_etextbook_update.xml");
		param.setRequestMethod("GET");
		XmlDownloadThread thread = new XmlDownloadThread();
		thread.setDownloadParam(param);
		// The handler runs on the main looper and keeps each message's object, and the first one
		// is read as the response stream.
		thread.setDownloadListener(new XmlDownloadListener(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.obj);
			}
		}));
		thread.start();
		// Joined before idling so the thread's message has been posted when the looper drains it.
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		String xml = new String(((InputStream) got.get(0)).readAllBytes(), StandardCharsets.UTF_8);
		// The stream must end exactly at the closing tag.
		assertTrue(xml, xml.endsWith("</update>"));
	}

	/** Starts the app and runs its update check, 8 s after the welcome screen resumed, to its end. */
	private LoginActivity checkUpdate() throws InterruptedException {
		LoginActivity login = App.start();
		// Together with the 1 s welcome delay that App.start has already run, 7 s more reaches the
		// 8 s mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		// The check's response arrives on an XmlDownloadThread, so each running one is joined, and
		// the idle that follows handles what it posted.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof XmlDownloadThread) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}
}
