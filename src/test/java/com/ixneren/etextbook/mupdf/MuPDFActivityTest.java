/*
 * Drives the reader end to end under Robolectric. open() shelves seed book 1001, stores the given
 * notes, builds ReaderActivity and reaches the embedded MuPDFActivity as the context of its
 * view_mupdf view. The helpers turn points in page units into view pixels through the displayed
 * PageView's offset and scale, and they pump the main looper so background drawing and layout
 * finish before anything is asserted. Each test opens the book once, and closeReader tears the
 * controller down afterwards.
 */
package com.ixneren.etextbook.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DbTestBase;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.utils.ConstantUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The reader's jobs, through ReaderActivity and the MuPDFActivity it embeds, on the seed book 1001 (3 pages). */
public class MuPDFActivityTest extends DbTestBase {
	/**
	 * Held as a controller so that closeReader can pause, stop and destroy it; it stays null when
	 * a test fails before open().
	 */
	private ActivityController<ReaderActivity> reader;
	private MuPDFActivity mupdf;

	/** Puts the seed book on the shelf as a download leaves it, with the notes, and opens it. */
	private void open(NoteInfo... notes) throws Exception {
		// Set before the activity is built, so any storage check made during setup already sees
		// the storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = App.shelfIntent(user, "1001", true);
		// The notes are stored before the activity exists, so the pages have them on their first
		// draw.
		for (NoteInfo note : notes)
			user.addNoteInfo(note, false);
		// setup() takes the activity through create, start and resume before any view is looked
		// up.
		reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		// The embedded reader's window sits in the host's layout as a view namespace of its own.
		View window = ((ViewGroup) reader.get().findViewById(R.id.reader_mupdf_layout)).getChildAt(0);
		mupdf = (MuPDFActivity) window.findViewById(R.id.view_mupdf).getContext();
		idle();
	}

	@After
	public void closeReader() {
		if (reader != null)
			reader.pause().stop().destroy();
	}

	/** Lets the pages be drawn in the background and the layout settle. */
	private static void idle() throws InterruptedException {
		// idle() only runs work that is already queued. The 20 ms sleep gives background threads
		// time to post their results, and the next of the five passes runs them.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private PageView page() {
		// The cast holds only while the single-page view is the one shown.
		return (PageView) mupdf.getDocView().getDisplayedView();
	}

	private void click(int id) throws InterruptedException {
		mupdf.findViewById(id).performClick();
		idle();
	}

	/**
	 * A down at x1, a move to the midpoint 20 ms later, then an up at x2 40 ms after the down.
	 * Between the move and the up the looper clock advances by duration, so 0 gives a tap or swipe
	 * and 1000 gives a press and hold.
	 */
	private void touch(float x1, float x2, float y, long duration) throws InterruptedException {
		View view = mupdf.getDocView();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y, 0));
		idle();
	}

	/** Taps a point of the displayed page given in page units. */
	private void tapPage(float x, float y, long duration) throws InterruptedException {
		PageView pv = page();
		// For example, with scale 0.5 and left 10, x = 110 maps to 10 + 110 * 0.5 = 65 view
		// pixels.
		float vx = pv.getLeft() + x * pv.getScale(), vy = pv.getTop() + y * pv.getScale();
		touch(vx, vx, vy, duration);
	}

	private NoteInfo hit(float x, float y) {
		// Unlike tapPage, hitNote is given scaled coordinates with no left or top offset added.
		return page().hitNote(x * page().getScale(), y * page().getScale());
	}

	/**
	 * Puts pdfId before bookId, the reverse of DbTestBase's note(). Every note it makes is a user
	 * note in opaque red with width 20.
	 */
	private static NoteInfo note(int pdfId, String bookId, int page, NoteInfo.NoteType type, String coord, String content) {
		NoteInfo n = note(bookId, pdfId, page, NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());
		n.setNoteType(type.getCode());
		n.setCoord(coord);
		n.setContent(content);
		n.setLineColor(0xFFFF0000);
		n.setLineWidth(20);
		return n;
	}

	@Test
	public void readsAndTurnsPages() throws Exception {
		open();
		int width = mupdf.getDocView().getWidth(), y = mupdf.getDocView().getHeight() / 2;
		assertEquals(0, page().getPage());
		assertEquals("3", ((TextView) mupdf.findViewById(R.id.textview_pagenumber_total)).getText().toString());
		// A tap 5 px from the right edge turns forward one page, from 0 to 1.
		touch(width - 5, width - 5, y, 0);
		assertEquals(1, page().getPage());
		assertEquals("2", ((TextView) mupdf.findViewById(R.id.textview_pagenumber_per)).getText().toString());
		// A swipe from right to left turns forward again, from 1 to 2.
		touch(width - 40, 40, y, 0);
		assertEquals(2, page().getPage());
		click(R.id.btn_first);
		assertEquals(0, page().getPage());
		click(R.id.btn_next);
		assertEquals(1, page().getPage());
		// An index below zero is ignored and the page stays at 1.
		mupdf.setDisplayIndex(-1);
		idle();
		assertEquals(1, page().getPage());
		click(R.id.btn_last);
		assertEquals(2, page().getPage());
	}

	@Test
	public void doublePageShowsThePairThatHoldsThePage() throws Exception {
		open();
		click(R.id.btn_double_page_shortcut);
		// In double-page mode view_mupdf holds a second child, the pair view, at index 1.
		MuPDFDoubleReaderView pairs = (MuPDFDoubleReaderView) ((ViewGroup) mupdf.findViewById(R.id.view_mupdf)).getChildAt(1);
		// Index 2 is the last of the three pages, so its pair has it in the first slot and hides
		// the empty second slot.
		mupdf.setDisplayIndex(2);
		idle();
		LinearLayout pair = (LinearLayout) pairs.getDisplayedView();
		PageView first = (PageView) ((ViewGroup) pair.findViewById(R.id.layout_first)).getChildAt(0);
		PageView second = (PageView) ((ViewGroup) pair.findViewById(R.id.layout_second)).getChildAt(0);
		assertEquals(2, first.getPage());
		assertEquals(View.INVISIBLE, second.getVisibility());
		assertEquals(2, page().getPage());
		click(R.id.btn_single_page_shortcut);
		// Going back to single page removes the pair view and leaves only the single-page view.
		assertEquals(1, ((ViewGroup) mupdf.findViewById(R.id.view_mupdf)).getChildCount());
		assertEquals(View.VISIBLE, mupdf.getDocView().getVisibility());
		assertEquals(2, page().getPage());
	}

	@Test
	public void outlineFillsTheCatalogAndJumpsToItsPages() throws Exception {
		open();
		reader.get().findViewById(R.id.reader_title_catalog_rbtn).performClick();
		ListView list = (ListView) reader.get().findViewById(R.id.list_outline);
		// The seed book's outline has three entries, and row 2 points at page index 2.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("第三单元 乘法", ((TextView) row.findViewById(R.id.text_outline)).getText().toString());
		list.performItemClick(row, 2, 2);
		idle();
		assertEquals(2, page().getPage());
	}

	@Test
	public void searchOutlinesTheHitsAndStepsThroughThem() throws Exception {
		open();
		reader.get().findViewById(R.id.reader_title_search_img).performClick();
		assertEquals(View.VISIBLE, mupdf.findViewById(R.id.view_search).getVisibility());
		((EditText) mupdf.findViewById(R.id.search_content_text)).setText("birds");
		click(R.id.search_start);
		// The first hit for "birds" is on page index 1, which has three hit boxes, and the first
		// box is the current one.
		assertEquals(1, page().getPage());
		assertEquals(3, page().mSearchBoxes.length);
		assertEquals(0, page().mSearchIndex);
		click(R.id.search_next_btn);
		click(R.id.search_next_btn);
		assertEquals(2, page().mSearchIndex);
		// After the third box, another next shows the no-further-occurrences toast instead of
		// wrapping round.
		click(R.id.search_next_btn);
		assertEquals(mupdf.getString(R.string.no_further_occurrences_found), ShadowToast.getTextOfLatestToast());
		((EditText) mupdf.findViewById(R.id.search_content_text)).setText("zebra");
		click(R.id.search_start);
		assertEquals(mupdf.getString(R.string.text_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesDrawTheirNotesWhichHideAndShow() throws Exception {
		// Only the first two notes belong to page 0 of book 1001. The third is on page 1 and the
		// fourth belongs to book 1002, so a hit at their point on page 0 finds nothing.
		open(note(1, "1001", 0, NoteInfo.NoteType.NoteLink, "100,100;", "www.example.com"),
				note(2, "1001", 0, NoteInfo.NoteType.NoteHighLight, "40,130,200,140;", "apples"),
				note(3, "1001", 1, NoteInfo.NoteType.NoteLink, "100,300;", "page 2"),
				note(4, "1002", 0, NoteInfo.NoteType.NoteLink, "100,300;", "other book"));
		// The link is stored at the point 100,100, and a hit 10 units away still finds it. The
		// point 100,135 lies inside the highlight's rectangle from 40,130 to 200,140.
		assertEquals("www.example.com", hit(110, 110).getContent());
		assertEquals("apples", hit(100, 135).getContent());
		assertNull(hit(110, 310));
		reader.get().findViewById(R.id.reader_title_hide_notes_img).performClick();
		// The show-notes flag is static and shared by every PageView, so the test toggles it twice
		// and leaves notes shown.
		assertFalse(PageView.ismShowNotes());
		assertNull(hit(110, 110));
		reader.get().findViewById(R.id.reader_title_hide_notes_img).performClick();
		assertTrue(PageView.ismShowNotes());
		assertEquals("www.example.com", hit(110, 110).getContent());
	}

	@Test
	public void tappingANoteOpensIt() throws Exception {
		// An empty file is enough here; the file note only needs a path that exists.
		File image = new File(ConstantUtil.getPublicStorageDir(), "res.png");
		image.getParentFile().mkdirs();
		image.createNewFile();
		NoteInfo res = note(3, "1001", 0, NoteInfo.NoteType.NoteFile, "200,400;", "res.png");
		res.setResType(NoteInfo.ResType.IMAGE.getCode());
		res.setNotePath(image.getPath());
		open(note(1, "1001", 0, NoteInfo.NoteType.NoteLink, "100,100;", "www.example.com"),
				note(2, "1001", 0, NoteInfo.NoteType.NoteTextBox, "200,300,100,40", "文本框"), res);
		tapPage(110, 110, 0);
		assertEquals("http://www.example.com", shadowOf(mupdf).getNextStartedActivity().getData().toString());
		tapPage(205, 305, 0);
		PopupWindow box = shadowOf(mupdf.getApplication()).getLatestPopupWindow();
		assertEquals("文本框", ((TextView) box.getContentView().findViewById(R.id.text_tool_text_Content)).getText().toString());
		box.dismiss();
		tapPage(210, 410, 0);
		assertEquals(Uri.fromFile(image), shadowOf(mupdf).getNextStartedActivity().getData());
		// Holding the same point for 1000 ms opens the note's menu instead of the file. Deleting
		// from that menu leaves two notes on the page and nothing at that point.
		tapPage(210, 410, 1000);
		PopupWindow menu = shadowOf(mupdf.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.popwindow_deleteres_tv).performClick();
		assertEquals(2, user.getAllNoteByBookIdAndPageIndex("1001", 0).size());
		assertNull(hit(210, 410));
	}
}
