package com.ixneren.etextbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The README's start command, not part of the test suite (its name matches no test pattern): starts the app in
 * its host with the API stand-in running, follows the screens that its start-up opens, and prints each one.
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ": " + App.screen(activity));
		for (int second = 0; second < 10; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				out.append("\n-> " + activity.getClass().getSimpleName() + ": " + App.screen(activity));
			}
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof XmlDownloadThread) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("\n   dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
		}
		System.out.println(out);
	}
}
