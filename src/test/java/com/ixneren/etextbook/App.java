package com.ixneren.etextbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixneren.etextbook.activity.LoginActivity;
import com.ixneren.etextbook.activity.MyBookActivity;
import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.activity.WelcomeActivity;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.utils.ConstantUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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

	/**
	 * A book already downloaded to the shelf (its row in the user's database, the seed PDF as its file unless
	 * withFile is false), and the intent the shelf opens it with (MyBookActivity.openBook).
	 */
	public static Intent shelfIntent(DataBaseAdapter user, String bookId, boolean withFile) throws IOException {
		if (withFile) {
			File pdf = new File(ConstantUtil.getPublicBookStorageDir(), bookId + ".pdf");
			pdf.getParentFile().mkdirs();
			Files.copy(new File("stubs/server/data/books/shuxue3a.pdf").toPath(), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		BookModel book = new BookModel();
		book.setBookId(bookId);
		book.setBookName("语文三年级上册");
		book.setCatalogId(15);
		book.setState(5);
		book.setExist(1);
		book.setBookTextPath("books/" + bookId + ".pdf");
		book.setBookCoverPath("covers/" + bookId + ".png");
		user.addBookInfo(book);
		return new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("bookId", bookId).putExtra("catalogId", 15L);
	}
}
