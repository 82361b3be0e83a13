/*
 * Robolectric tests of the shelf reached by App.login. The side menu shows the user and the
 * catalog, and the class name decides which term is preselected. Picking a term sets the title and
 * lists that term's books, and the radio filters, grid/list switch, swipes and personal-center tab
 * act on that list. Tapping a book opens the reader only when it is downloaded and its file
 * exists. A separate test waits for the exercise pack to be unpacked and the shown books'
 * exercises to reach the database. The App helpers runService, pickTerm, row and download drive
 * the shared steps in that order.
 */
package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.adapter.MyBookAdapter;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.NoteInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyBookActivityTest {
	@Rule
	public StubServer stub = new StubServer();

	@After
	public void close() {
		App.close();
	}

	@Test
	public void theShelfShowsTheUserTheCatalogAndTheBooksOfThePickedTerm() {
		MyBookActivity shelf = App.login("xiaoming", "123456");
		ExpandableListView menu = shelf.findViewById(R.id.menu_textbook_category_lv);
		ListView list = shelf.findViewById(R.id.mybook_listview);
		GridView grid = shelf.findViewById(R.id.mybook_gridview);
		assertEquals("xiaoming", text(shelf, R.id.menu_name_tv));
		assertEquals("三年级2班", text(shelf, R.id.menu_classes_tv));
		// Nine catalog groups. Group 2 is expanded because the class name 三年级2班 starts with the
		// third grade.
		assertEquals(9, menu.getExpandableListAdapter().getGroupCount());
		assertTrue(menu.isGroupExpanded(2));
		// Before any term is picked, the title already carries the grade and a term prefix.
		assertTrue(text(shelf, R.id.mybook_title_tv).startsWith("三年级 第"));

		// The service is run before picking group 2, child 0, and the book row for 1002 must exist
		// before the counts are read.
		App.runService(shelf);
		App.pickTerm(shelf, 2, 0);
		App.row(shelf, "1002");
		assertEquals("三年级 第一学期", text(shelf, R.id.mybook_title_tv));
		// The first term lists two books and the second term none.
		assertEquals(2, list.getCount());
		App.pickTerm(shelf, 2, 1);
		assertEquals("三年级 第二学期", text(shelf, R.id.mybook_title_tv));
		assertEquals(0, list.getCount());
		App.pickTerm(shelf, 2, 0);
		shelf.findViewById(R.id.mybook_already_takenotes_rbtn).performClick();
		// No notes exist yet, so the notes filter shows nothing. The all filter brings both books
		// back.
		assertEquals(0, list.getCount());
		shelf.findViewById(R.id.mybook_all_rbtn).performClick();
		assertEquals(2, list.getCount());

		shelf.findViewById(R.id.mybook_viewmode_grid_img).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(2, grid.getCount());
		shelf.findViewById(R.id.mybook_viewmode_list_img).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		View content = shelf.findViewById(R.id.v_mybook);
		// A 100 px drag to the left on the content hides the left menu, and a drag to the right
		// shows it again.
		swipe(content, -100);
		assertEquals(View.GONE, shelf.findViewById(R.id.left_menu).getVisibility());
		swipe(content, 100);
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.left_menu).getVisibility());

		shelf.findViewById(R.id.personal_center_rbtn).performClick();
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		// Opening the personal center also finishes the shelf.
		assertTrue(shelf.isFinishing());
	}

	@Test
	public void aClassNameWithoutAGradeLeavesTheTermToPick() {
		MyBookActivity shelf = App.login("zhaolei", "111111");
		// The class name of zhaolei carries no grade, so the title stays empty and the catalog id
		// stays -1 until a term is picked.
		assertEquals("", text(shelf, R.id.mybook_title_tv));
		assertEquals(-1, shelf.getCurrentBookCatelogId());

		App.runService(shelf);
		App.pickTerm(shelf, 2, 0);
		App.row(shelf, "1001");
		assertEquals(1, ((ListView) shelf.findViewById(R.id.mybook_listview)).getCount());
	}

	@Test
	public void withNoUserRowTheShelfOpensWithNoTermPicked() {
		// Only the login screen opens, so no user has logged in before the shelf is built
		// directly.
		App.start();
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		assertEquals(-1, shelf.getCurrentBookCatelogId());
	}

	@Test
	public void theGridShowsTheFilterPickedInTheListAndAModeChangeRedrawsTheRows() {
		MyBookActivity shelf = App.login("xiaoming", "123456");
		ListView list = shelf.findViewById(R.id.mybook_listview);
		GridView grid = shelf.findViewById(R.id.mybook_gridview);
		App.runService(shelf);
		App.pickTerm(shelf, 2, 0);
		App.download(shelf, "1002");
		shelf.findViewById(R.id.mybook_viewmode_grid_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shelf.findViewById(R.id.mybook_viewmode_list_img).performClick();
		// A user-origin note on 1002 makes that book the only match of the notes filter.
		NoteInfo note = new NoteInfo();
		note.setBookId("1002");
		note.setNoteOrigin(NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());
		new DataBaseAdapter(shelf).addNoteInfo(note, false);
		shelf.findViewById(R.id.mybook_already_takenotes_rbtn).performClick();
		// The filter was picked in list mode. Switching to grid afterwards must apply it too,
		// giving one child.
		shelf.findViewById(R.id.mybook_viewmode_grid_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getChildCount());
		assertEquals("语文三年级第一学期", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_book_name_tv)).getText().toString());

		shelf.findViewById(R.id.mybook_viewmode_list_img).performClick();
		((MyBookAdapter) list.getAdapter()).setViewMode(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(App.row(shelf, "1002").findViewById(R.id.grid_download_layout));
	}

	@Test
	public void aDownloadedBookOpensInTheReader() {
		// App.openBook logs in, downloads 1002 and returns the started reader, whose intent
		// carries the bookId.
		ReaderActivity reader = App.openBook("xiaoming", "123456", "1002");

		assertEquals("1002", reader.getIntent().getStringExtra("bookId"));
	}

	@Test
	public void aBookNotDownloadedOrWithoutItsFileDoesNotOpen() {
		MyBookActivity shelf = App.login("xiaoming", "123456");
		App.runService(shelf);
		App.pickTerm(shelf, 2, 0);
		// 1002 is not downloaded in this test, so a tap starts nothing.
		tap(shelf, "1002");
		assertNull(shadowOf(shelf).getNextStartedActivity());

		BookModel book = App.download(shelf, "1001");
		// After download, deleting the text file makes the next tap show 文件不存在 and start nothing.
		new File(book.getBookTextPath()).delete();
		tap(shelf, "1001");
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	@Test
	public void theExercisePackIsUnpackedAndTheShownBooksGetTheirExercises() {
		File exercises = new File(Environment.getExternalStorageDirectory(), "com.ixneren.etextbook/resources/exercise");
		MyBookActivity shelf = App.login("xiaoming", "123456");
		// MyBookActivity.isCopy is a static flag. The test polls until version.properties exists
		// and the flag is cleared.
		App.waitFor(() -> new File(exercises, "version.properties").exists() && !MyBookActivity.isCopy);

		App.runService(shelf);
		App.pickTerm(shelf, 2, 0);
		App.row(shelf, "1002");
		// The term is picked a second time, after the book rows exist.
		App.pickTerm(shelf, 2, 0);
		DataBaseAdapter db = new DataBaseAdapter(shelf);
		// Exercises and their attachments arrive in the background, so the test polls for both the
		// exercise code and page 0 of book 1001.
		App.waitFor(() -> db.getAttachmentsByCode("SX03010100101").size() == 1 && db.getExerciseByPage("1001", 0) != null);
		assertEquals("B", db.getExerciseByExerciseCode("SX03010100101").getRightAnswer());
		// The attachment is stored with download status 0.
		assertEquals(0, db.getAttachmentsByCode("SX03010100101").get(0).getDownloadStatus());
		assertTrue(new File(exercises, "files/exercise/apples.png").exists());
	}

	private static String text(MyBookActivity shelf, int id) {
		return ((TextView) shelf.findViewById(id)).getText().toString();
	}

	/**
	 * Sends down, move and up at y = 100 over 100 ms, moving from x = 200 to 200 + dx. A negative
	 * dx drags to the left.
	 */
	private static void swipe(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
	}

	private static void tap(MyBookActivity shelf, String bookId) {
		ListView list = shelf.findViewById(R.id.mybook_listview);
		View row = App.row(shelf, bookId);
		// Clicks the row at its real list position, as a user tap would.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}
}
