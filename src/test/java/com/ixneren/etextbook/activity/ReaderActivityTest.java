/*
 * Robolectric tests of the reader built from App.shelfIntent on the DbTestBase fixture, whose
 * boolean argument decides whether the book's file is there. A book with its file shows its title,
 * an embedded MuPDF page view and a sliding side menu. The landscape and portrait buttons request
 * orientations, and in landscape the menu content stands inline. The return button finishes the
 * reader and uploads pending answers. A missing file closes the reader with a toast. External
 * storage is mounted before every test.
 */
package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DbTestBase;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.model.TextBookUserExercise;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class ReaderActivityTest extends DbTestBase {
	@Rule
	public StubServer stub = new StubServer();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void opensADownloadedBookWithItsTitleReaderAndSideMenu() throws Exception {
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, App.shelfIntent(user, "b1", true)).setup().get();

		assertEquals("语文三年级上册", ((TextView) reader.findViewById(R.id.textview_bookname)).getText().toString());
		ViewGroup pages = (ViewGroup) reader.findViewById(R.id.reader_mupdf_layout);
		assertNotNull(pages.getChildAt(0).findViewById(R.id.view_mupdf));
		// The embedded page view hangs in the reader's own decor view, not in a separate window.
		assertSame(reader.getWindow().getDecorView(), pages.getRootView());
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		View behind = (View) menu.getMenu().getParent();
		// The menu behind the pages stays invisible until the catalog button opens it. idleFor
		// lets the opening run for a second.
		assertEquals(View.INVISIBLE, behind.getVisibility());
		assertNotNull(menu.getMenu().findViewById(R.id.reader_slide_menu_content_layout).findViewById(R.id.list_outline));

		menu.getMenu().findViewById(R.id.reader_title_catalog_rbtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, behind.getVisibility());
	}

	@Test
	public void inLandscapeTheMenuStandsBesideThePages() throws Exception {
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, App.shelfIntent(user, "b2", true)).setup();
		ReaderActivity reader = controller.get();
		// what the manifest's screenOrientation gives on a device; Robolectric leaves it unspecified
		reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The landscape button only requests landscape. The qualifier change and
		// configurationChange then deliver the landscape configuration to the activity.
		reader.findViewById(R.id.reader_title_landscape_btn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();

		View inline = reader.findViewById(R.id.reader_slide_menu_content_layout);
		// In landscape the menu content is shown beside the pages and still holds the outline
		// list, with exactly one page child.
		assertTrue(inline.isShown());
		assertNotNull(inline.findViewById(R.id.list_outline));
		assertEquals(1, ((ViewGroup) reader.findViewById(R.id.reader_mupdf_layout)).getChildCount());
		reader.findViewById(R.id.reader_title_verticalscreen_btn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
	}

	@Test
	public void returnClosesTheReaderAndUploadsThePendingAnswers() throws Exception {
		TextBookUserExercise answer = new TextBookUserExercise();
		answer.setSequenceNo("s1");
		answer.setUserCode("u1");
		answer.setExerciseCode("E1");
		answer.setUserAnswer("A");
		// isUpload 1 marks the answer as pending for u1 before the reader opens.
		answer.setIsUpload(1);
		user.addTextBookUserExercise(answer);
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, App.shelfIntent(user, "b4", true)).setup().get();

		reader.findViewById(R.id.reader_title_return_btn).performClick();
		assertTrue(reader.isFinishing());
		// The upload runs in the background, so the test polls until u1 has no pending answers
		// left, then checks that the server received answer A.
		App.waitFor(() -> user.getTextBookUserExercise("u1", "yw", 1).isEmpty());
		assertEquals("A", stub.server.results().get(0).getString("userAnswer"));
	}

	@Test
	public void aBookWhoseFileIsMissingClosesTheReader() throws Exception {
		// Only create() runs, because the reader finishes during onCreate when the file is
		// missing.
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, App.shelfIntent(user, "b3", false)).create().get();

		assertTrue(reader.isFinishing());
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEmbeddedReaderResumesWhenTheReaderComesBack() throws Exception {
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, App.shelfIntent(user, "b5", true)).setup();
		ViewGroup pages = (ViewGroup) controller.get().findViewById(R.id.reader_mupdf_layout);
		// The embedded page view's context is the MuPDFActivity that hosts it inside the reader.
		MuPDFActivity mupdf = (MuPDFActivity) pages.getChildAt(0).findViewById(R.id.view_mupdf).getContext();

		controller.pause().resume();
		assertFalse(mupdf.isFinishing());
		// isResumed is read by reflection. After the reader's pause and resume the embedded
		// activity is resumed again and not finishing.
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(mupdf, "isResumed"));
	}
}
