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
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.etextbook.activity.LoginActivity;
import com.ixneren.etextbook.activity.MyBookActivity;
import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.activity.WelcomeActivity;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.network.DownloadService;
import com.ixneren.etextbook.utils.ConstantUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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

	/** Runs the download service that the activity started (Robolectric only records starts); one service, as Android keeps one. */
	public static ServiceController<DownloadService> runService(Activity from) {
		Intent intent = shadowOf(from).getNextStartedService();
		assertNotNull("no service started", intent);
		while (shadowOf(from).getNextStartedService() != null) {
			// the shelf and both its adapters ask for the service
		}
		return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	/** Taps a term in the shelf's side menu: grade and term are the group and child positions. */
	public static void pickTerm(MyBookActivity shelf, int grade, int term) {
		ExpandableListView menu = shelf.findViewById(R.id.menu_textbook_category_lv);
		menu.expandGroup(grade);
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(grade, term)), 0);
	}

	/** The book's row in the shelf's list, once the shelf shows it. */
	public static View row(MyBookActivity shelf, String bookId) {
		ListView list = shelf.findViewById(R.id.mybook_listview);
		View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
				BookModel book = (BookModel) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
				row[0] = book != null && bookId.equals(book.getBookId()) ? list.getChildAt(i) : null;
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Presses the row's start button and waits until the book is downloaded and ready; returns the shelf's item. */
	public static BookModel download(MyBookActivity shelf, String bookId) {
		View row = row(shelf, bookId);
		ListView list = shelf.findViewById(R.id.mybook_listview);
		BookModel book = (BookModel) list.getItemAtPosition(list.getPositionForView(row));
		row.findViewById(R.id.book_start_btn).performClick();
		waitFor(() -> book.getState() == 5 && book.isDecompressed());
		return book;
	}

	/** Login, the shelf's book sync, the book's start button, a tap on its row (seed books stand in 三年级 第一学期); returns the reader. */
	public static ReaderActivity openBook(String name, String password, String bookId) {
		MyBookActivity shelf = login(name, password);
		runService(shelf);
		pickTerm(shelf, 2, 0);
		download(shelf, bookId);
		ListView list = shelf.findViewById(R.id.mybook_listview);
		View row = row(shelf, bookId);
		list.performItemClick(row, list.getPositionForView(row), 0);
		return next(shelf, ReaderActivity.class);
	}

	/** Closes the database helpers that the app keeps in statics, so the next test opens its own files. */
	public static void close() {
		DBOpenHelper.getCommonInstance(RuntimeEnvironment.getApplication()).closeCommonDB();
		DBOpenHelper.getUserInstance(RuntimeEnvironment.getApplication()).closeUserDB();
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
