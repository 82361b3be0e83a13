package com.ixneren.etextbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.etextbook.activity.LoginActivity;
import com.ixneren.etextbook.activity.MyBookActivity;
import com.ixneren.etextbook.activity.WelcomeActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: the launcher's start-up, the login screen, the next screen. */
public final class App {

	/** Idles the main looper until the condition holds; network callbacks arrive from worker threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Builds and resumes the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the launcher and runs its start-up; returns the login screen it opens. */
	public static LoginActivity start() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return next(welcome, LoginActivity.class);
	}

	/** Types the name and password and presses login. */
	public static void typeAndLogin(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.login_user_et)).setText(name);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_login_img).performClick();
	}

	/** From the launcher through an online login (the server stand-in must run) to the shelf. */
	public static MyBookActivity login(String name, String password) {
		LoginActivity login = start();
		typeAndLogin(login, name, password);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MyBookActivity.class);
	}

	/** The texts that show on the activity's screen, in layout order (an empty field shows its hint in brackets). */
	public static String screen(Activity activity) {
		List<String> texts = new ArrayList<>();
		texts(activity.getWindow().getDecorView(), texts);
		return String.join(" | ", texts);
	}

	private static void texts(View view, List<String> texts) {
		if (view.isShown() && view instanceof TextView text) {
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
			if (!shown.isEmpty()) {
				texts.add(shown);
			}
		} else if (view.isShown() && view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), texts);
			}
		}
	}
}
