/*
 * Before each test, opens book b1 from the shelf and shows the reader's tools. Each test drives a
 * tool through its buttons, dialogs and popups and touches the page in page units, which touch()
 * converts through the displayed PageView's offset and scale. It then checks three things: the
 * saved NoteInfo rows of page 0 read through user, the content of the last log row read through
 * common, and the note the page reports at a point. user, common and app come from DbTestBase.
 */
package com.ixneren.etextbook.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DbTestBase;
import com.ixneren.etextbook.PostilDialog;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.model.LogInfo;
import com.ixneren.etextbook.model.NoteInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The reader's tools, from their buttons through the page to the saved note, on the seed book's first page. */
public class ReaderToolsTest extends DbTestBase {
	private ReaderActivity reader;
	private MuPDFActivity mupdf;

	@Before
	public void openBookWithTools() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Seeding and storage state are set before the activity is built, so its setup sees both.
		reader = Robolectric.buildActivity(ReaderActivity.class, App.shelfIntent(user, "b1", true)).setup().get();
		View window = ((ViewGroup) reader.findViewById(R.id.reader_mupdf_layout)).getChildAt(0);
		mupdf = (MuPDFActivity) window.findViewById(R.id.view_mupdf).getContext();
		idle();
		// Each test starts with the tool bar already shown.
		reader.findViewById(R.id.reader_title_tools_img).performClick();
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private PageView page() {
		return (PageView) mupdf.getDocView().getDisplayedView();
	}

	/**
	 * Unlike tap and drag, a click does not idle, so work it posts runs at the next tap, drag or
	 * idle.
	 */
	private void click(int id) {
		mupdf.findViewById(id).performClick();
	}

	/** Touches the displayed page at a point in page units. */
	private void touch(int action, float x, float y) {
		PageView pv = page();
		long t = SystemClock.uptimeMillis();
		// Every event gets its own timestamp as both down time and event time. The point is the
		// page offset plus page units times scale.
		mupdf.getDocView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, pv.getLeft() + x * pv.getScale(),
				pv.getTop() + y * pv.getScale(), 0));
	}

	private void tap(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	private void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// A single intermediate point at the midpoint.
		// freehandStrokesMakeOneNoteThatTheEraserDeletes shows a stroke keeps the down and move
		// points, for example 50,300 and 70,320 for drag(50, 300, 90, 340), but not the up point.
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle();
	}

	private List<NoteInfo> notes() {
		return user.getAllNoteByBookIdAndPageIndex("b1", 0);
	}

	/** The one note of the page, checked to be the book's first with the given type. */
	private NoteInfo onlyNote(NoteInfo.NoteType type) {
		List<NoteInfo> notes = notes();
		// Requiring exactly one row also proves that no extra note was saved on the way.
		assertEquals(1, notes.size());
		NoteInfo note = notes.get(0);
		assertEquals(type.getCode(), note.getNoteType());
		// pdfId 1 marks the book's first note, as against 2 for the highlight saved second in
		// another test.
		assertEquals(1, note.getPdfId());
		return note;
	}

	/** The note the page shows at a point in page units. */
	private NoteInfo shownAt(float x, float y) {
		return page().hitNote(x * page().getScale(), y * page().getScale());
	}

	private String lastLog() {
		// Reads up to 100 rows and treats the last one as the newest.
		List<LogInfo> logs = common.getLogInfosByNumber(100);
		return logs.get(logs.size() - 1).getContent();
	}

	private static void assertPoints(String stroke, float... expected) {
		String[] v = stroke.split(",");
		// The counts must match, so a stray or missing point fails even when the others agree.
		// Each value may differ by up to 0.01.
		assertEquals(expected.length, v.length);
		for (int i = 0; i < v.length; i++)
			assertEquals(expected[i], Float.parseFloat(v[i]), 0.01);
	}

	private static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void aResourceIsPickedRenamedAndPlacedWhereThePageWasTapped() throws Exception {
		File res = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		Files.write(res.toPath(), new byte[] { 1, 2, 3 });
		click(R.id.btn_inresource);
		tap(100, 200);
		assertTrue(mupdf.isAddResInPageView());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		dialogView(R.id.insert_file_img).performClick();
		dialogView(R.id.resource_filemng_tv).performClick();
		// The request is peeked, not consumed, so the same intent can be handed back in
		// receiveResult.
		Intent pick = shadowOf(reader).peekNextStartedActivityForResult().intent;
		ChoosePDFActivity picker = App.next(reader, ChoosePDFActivity.class);
		for (int i = 0; i < picker.getListAdapter().getCount(); i++)
			if ("song.mp3".equals(picker.getListAdapter().getItem(i)))
				shadowOf(picker.getListView()).performItemClick(i);
		// The picker's result is delivered to the reader by hand, as if the picker had returned to
		// it.
		shadowOf(reader).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		((EditText) dialogView(R.id.res_named_resname_et)).setText("第一课朗读");
		dialogView(R.id.res_named_confirm_img).performClick();
		idle();

		NoteInfo note = onlyNote(NoteInfo.NoteType.NoteFile);
		assertEquals("第一课朗读", note.getContent());
		// The renamed file sits beside the picked one and keeps its .mp3 extension, and the file
		// exists at that path.
		assertEquals(new File(res.getParent(), "第一课朗读.mp3").getPath(), note.getNotePath());
		assertTrue(new File(note.getNotePath()).exists());
		assertPoints(note.getCoord().replace(";", ""), 100, 200);
		assertEquals(note, shownAt(110, 210));
		assertEquals("插入资源", lastLog());
		assertFalse(mupdf.isAddResInPageView());
		// Saving the resource ends add-resource mode and brings the tool bar back.
		assertTrue(mupdf.findViewById(R.id.view_tools).isShown());
	}

	@Test
	public void aLinkIsPlacedWhereThePageWasTappedAndOpensItsUrl() throws Exception {
		click(R.id.btn_hyperlink);
		tap(60, 300);
		dialogView(R.id.dialog_url_confirm_btn).performClick();
		// An empty URL is refused with a toast and saves no note.
		assertEquals("超链接不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(notes().isEmpty());

		((EditText) dialogView(R.id.dialog_input_url_et)).setText("www.example.com/lesson1");
		dialogView(R.id.dialog_url_confirm_btn).performClick();
		NoteInfo note = onlyNote(NoteInfo.NoteType.NoteLink);
		assertEquals("www.example.com/lesson1", note.getContent());
		assertPoints(note.getCoord().replace(";", ""), 60, 300);
		assertEquals("插入链接", lastLog());

		tap(70, 310);
		Intent view = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/lesson1", view.getDataString());
	}

	@Test
	public void aTextBoxIsWrittenPlacedDraggedAndSavedWhenThePageIsTappedBesideIt() throws Exception {
		click(R.id.btn_drag_edittext);
		tap(50, 250);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.note_named_confirm_img).performClick();
		assertEquals("请输入内容！！！", ShadowToast.getTextOfLatestToast());
		// The page's children stay at its two views, so the refused box added no view.
		assertEquals(2, page().getChildCount());

		((EditText) popup.findViewById(R.id.text_tool_textContent)).setText("记住进位");
		popup.findViewById(R.id.text_group_textcolor2).performClick();
		popup.findViewById(R.id.note_named_confirm_img).performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		// The confirmed box appears as a third child, a group that holds the editable box.
		DragEditText box = (DragEditText) ((ViewGroup) page().getChildAt(2)).getChildAt(0);
		assertEquals("记住进位", box.getText().toString());
		long t = SystemClock.uptimeMillis();
		box.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The move from 10,10 to 0,30 shifts the box by -10 x and +20 y in view pixels. Nothing is
		// saved until the page is tapped beside the box.
		box.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 30, 0));
		assertTrue(notes().isEmpty());

		tap(300, 500);
		NoteInfo note = onlyNote(NoteInfo.NoteType.NoteTextBox);
		assertEquals("记住进位", note.getContent());
		float scale = page().getScale();
		String[] coord = note.getCoord().split(",");
		// The box origin is truncated to whole view pixels, then shifted by the drag, and stored
		// in page units. With scale 0.5, for example, (int) 25 - 10 = 15 px, which is 30 page
		// units.
		assertEquals((int) (50 * scale) - 10, Float.parseFloat(coord[0]) * scale, 0.01);
		assertEquals((int) (250 * scale) + 20, Float.parseFloat(coord[1]) * scale, 0.01);
		// The second text colour button maps to NOTECOLOR[1], and the size saved is the shared
		// text size.
		assertEquals(MuPDFActivity.NOTECOLOR[1], note.getLineColor());
		assertEquals(MuPDFActivity.textSize, note.getLineWidth());
		assertEquals(note, shownAt(Float.parseFloat(coord[0]) + 5, Float.parseFloat(coord[1]) + 5));
		// Once saved, the editable box is replaced by a read-only view.
		assertTrue(page().getChildAt(2) instanceof MyTextView);
		assertEquals("写笔记", lastLog());

		click(R.id.btn_cancel_tools);
		// Tools are cancelled first, so the tap opens the saved box instead of placing a new one.
		tap(Float.parseFloat(coord[0]) + 5, Float.parseFloat(coord[1]) + 5);
		popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("记住进位", ((TextView) popup.findViewById(R.id.text_tool_text_Content)).getText().toString());
		popup.findViewById(R.id.text_tool_text_edit).performClick();
		popup = shadowOf(app).getLatestPopupWindow().getContentView();
		EditText words = (EditText) popup.findViewById(R.id.text_tool_textContent);
		assertEquals("记住进位", words.getText().toString());
		words.setText("记住进位加一");
		popup.findViewById(R.id.note_named_confirm_img).performClick();
		// The edit is saved only when the page is tapped beside the box, and it updates the same
		// note instead of adding one.
		tap(300, 500);
		assertEquals("记住进位加一", onlyNote(NoteInfo.NoteType.NoteTextBox).getContent());
		assertEquals("修改笔记", lastLog());
	}

	@Test
	public void aTextBoxDraggedStraightDownIsDraggedNotTapped() throws Exception {
		click(R.id.btn_drag_edittext);
		tap(50, 250);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.text_tool_textContent)).setText("记住进位");
		popup.findViewById(R.id.note_named_confirm_img).performClick();
		DragEditText box = (DragEditText) ((ViewGroup) page().getChildAt(2)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		box.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The drag is purely vertical, a 50 px move along y with none along x.
		box.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 60, 0));
		box.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 60, 0));
		// as after any drag, the box leaves editing and is saved
		assertFalse(box.isFocused());
		assertEquals("记住进位", onlyNote(NoteInfo.NoteType.NoteTextBox).getContent());
	}

	@Test
	public void aLineAndAHighlightKeepTheSelectedTextWhichCanBeCopiedAndAnnotated() throws Exception {
		click(R.id.btn_line);
		click(R.id.radio_note_color3);
		click(R.id.radio_line2);
		click(R.id.btn_add);
		// The drag covers one line of text, so the note gets a single rectangle.
		drag(30, 120, 400, 139);
		NoteInfo line = onlyNote(NoteInfo.NoteType.NoteUnderLine);
		assertEquals("Tom has 3 apples. Amy gives him 4 more apples.", line.getContent());
		assertEquals(1, line.getLineRectF().size());
		assertEquals(MuPDFActivity.NOTECOLOR[2], line.getLineColor());
		// The third colour button maps to NOTECOLOR[2], and the second line button maps to the
		// wavy line type.
		assertEquals(NoteInfo.LineType.WavyLine.getCode(), line.getLineType());
		assertEquals(3, line.getLineWidth());
		assertEquals("划线", lastLog());
		assertEquals(line, shownAt(100, 130));

		click(R.id.btn_copy);
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(line.getContent(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		click(R.id.btn_notation);
		PostilDialog postil = (PostilDialog) ShadowDialog.getLatestDialog();
		((EditText) postil.findViewById(R.id.dialog_input_postil_et)).setText("加法");
		// The postil is saved on the existing underline, which stays the only note.
		postil.findViewById(R.id.dialog_postil_confirm_btn).performClick();
		assertEquals("加法", onlyNote(NoteInfo.NoteType.NoteUnderLine).getNotePostil());

		click(R.id.btn_highlight);
		click(R.id.radio_high_color5);
		drag(30, 300, 400, 320);
		// A drag over part of the page with no text saves no highlight.
		assertEquals(1, notes().size());
		drag(30, 120, 400, 160);
		NoteInfo high = notes().get(1);
		assertEquals(NoteInfo.NoteType.NoteHighLight.getCode(), high.getNoteType());
		// The selection covers two lines, and their text is joined with a newline.
		assertEquals("Tom has 3 apples. Amy gives him 4 more apples.\nHow many apples does Tom have now?", high.getContent());
		click(R.id.btn_copy);
		assertEquals(high.getContent(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Only the RGB bits are compared; the alpha of a highlight is lowered below opaque.
		assertEquals(MuPDFActivity.NOTECOLOR[4] & 0xFFFFFF, high.getLineColor() & 0xFFFFFF);
		assertTrue(high.getLineColor() >>> 24 < 0xFF);
		assertEquals(2, high.getPdfId());
	}

	@Test
	public void freehandStrokesMakeOneNoteThatTheEraserDeletes() throws Exception {
		click(R.id.btn_free);
		click(R.id.radio_free_color4);
		click(R.id.btn_thickness);
		click(R.id.radio_thickness5);
		drag(50, 300, 90, 340);
		drag(120, 300, 160, 300);
		// Strokes stay in memory while the freehand tool is active.
		assertTrue(notes().isEmpty());

		// Choosing another tool saves both strokes as one note, with the strokes separated by ';'.
		click(R.id.btn_eraser);
		NoteInfo note = onlyNote(NoteInfo.NoteType.NoteFreedom);
		String[] strokes = note.getCoord().split(";");
		assertEquals(2, strokes.length);
		assertPoints(strokes[0], 50, 300, 70, 320);
		assertPoints(strokes[1], 120, 300, 140, 300);
		assertEquals(MuPDFActivity.NOTECOLOR[3], note.getLineColor());
		assertEquals(5, note.getLineWidth());
		assertEquals("写笔记", lastLog());

		// A tap near the second stroke erases the whole note, first stroke included.
		tap(140, 302);
		assertTrue(notes().isEmpty());
		assertNull(shownAt(140, 300));
	}

	@Test
	public void aScreenshotOfTheDraggedBoxIsSavedAsAnImageNote() throws Exception {
		click(R.id.btn_screen_shot);
		// The dragged box, from 40,90 to 300,140 in page units, becomes the note's coord.
		drag(40, 90, 300, 140);
		assertTrue(mupdf.findViewById(R.id.screen_shot_image).isShown());
		click(R.id.btn_save_screen_shot);

		NoteInfo note = onlyNote(NoteInfo.NoteType.NoteScreen);
		// The image file is named by the note's content and saved under the app's screenshot
		// folder on external storage.
		File shot = new File(Environment.getExternalStorageDirectory(), "com.ixneren.etextbook/screenshot/" + note.getContent());
		assertTrue(shot.length() > 0);
		assertEquals(shot.getPath(), note.getNotePath());
		// Each coordinate is written with six decimals and the list ends with ';'.
		assertEquals("40.000000,90.000000,300.000000,140.000000;", note.getCoord());
		assertEquals(note, shownAt(45, 95));
		assertEquals("截屏", lastLog());
		// Saving hides the screenshot overlay.
		assertFalse(mupdf.findViewById(R.id.screen_shot_image).isShown());
	}
}
