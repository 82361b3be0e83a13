package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DbTestBase;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.mupdf.PageView;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The notes panel of a downloaded book, its note dialogs, labels and folders. */
public class ReaderNotesTest extends DbTestBase {
	private ReaderActivity reader;
	private SlidingMenu menu;
	private MuPDFActivity mupdf;
	private File res;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Notes as the reader's tools save them: a highlight on page 1, a picture on page 2, a screenshot on page 3. */
	private void open() throws Exception {
		Intent intent = App.shelfIntent(user, "b1", true);
		res = new File(app.getFilesDir(), "res/图1.png");
		res.getParentFile().mkdirs();
		Files.write(res.toPath(), new byte[] {1});
		user.addNoteInfo(note(1, 0, NoteInfo.NoteType.NoteHighLight, "三角形的面积", null, "2024-03-01"), false);
		user.addNoteInfo(note(2, 1, NoteInfo.NoteType.NoteFile, "图1", res.getPath(), "2024-03-05"), false);
		NoteInfo shot = note(3, 2, NoteInfo.NoteType.NoteScreen, "shot.png", res.getPath(), "2024-03-10");
		shot.setNotePostil("三角形要记");
		shot.setLabelStringTag("100000000000000");
		user.addLabel("重点");
		user.addNoteInfo(shot, false);
		reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		menu = (SlidingMenu) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		mupdf = (MuPDFActivity) ((ViewGroup) reader.findViewById(R.id.reader_mupdf_layout)).getChildAt(0).findViewById(R.id.view_mupdf).getContext();
		click(R.id.reader_title_note_rbtn);
	}

	private static NoteInfo note(int pdfId, int page, NoteInfo.NoteType type, String content, String path, String date) {
		NoteInfo n = note("b1", pdfId, page, 2);
		n.setNoteType(type.getCode());
		n.setContent(content);
		n.setNotePath(path);
		n.setUpdateTime(date);
		return n;
	}

	private View find(int id) {
		return menu.getMenu().findViewById(id);
	}

	private void click(int id) {
		find(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView notesList() {
		return (ListView) find(R.id.notemenu_notes_lv);
	}

	/** The contents of the notes the list shows. */
	private List<String> shown() {
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < notesList().getAdapter().getCount(); i++)
			contents.add(((NoteInfo) notesList().getAdapter().getItem(i)).getContent());
		return contents;
	}

	private void type(int id, String text) {
		((EditText) find(id)).setText(text);
	}

	/** Picks a day in the shared date dialog (201) that a date field opens. */
	private void pickDate(int field, int year, int month, int day) {
		click(field);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String opened() {
		return shadowOf(reader).getNextStartedActivity().getType();
	}

	private View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tap(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private List<NoteInfo> onPage(int page) {
		return (List<NoteInfo>) ReflectionHelpers.getField(mupdf.getDocView().getView(page), "mNoteInfos");
	}

	@Test
	public void theNotesPanelListsSelectsDeletesAndOpensNotes() throws Exception {
		open();
		assertEquals(List.of("三角形的面积", "图1", "shot.png"), shown());
		assertEquals(1, onPage(0).size());

		click(R.id.notemenu_select_all_cb);
		assertTrue(((CheckBox) row(notesList(), 2).findViewById(R.id.notemenu_select_cb)).isChecked());
		click(R.id.notemenu_select_all_cb);
		row(notesList(), 0).findViewById(R.id.notemenu_select_cb).performClick();
		click(R.id.notemenu_delete_img);
		assertEquals("确定要删除所选的笔记吗?", ((TextView) dialog().findViewById(R.id.delete_note_info_tv)).getText().toString());
		press(dialog(), R.id.delete_dialog_confirm_btn);
		assertEquals(List.of("图1", "shot.png"), shown());
		assertEquals(2, user.getAllNoteByBookId("b1").size());
		assertTrue(onPage(0).isEmpty());

		tap(notesList(), 0);
		assertEquals(1, mupdf.getDocView().getDisplayedViewIndex());
		Intent view = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(res), view.getData());
		assertEquals("image/png", view.getType());
		tap(notesList(), 1);
		assertEquals(2, mupdf.getDocView().getDisplayedViewIndex());
		assertEquals("image/*", opened());
	}

	@Test
	public void theNotesPanelSearchesAndFiltersAndTapsOpenTheNoteShown() throws Exception {
		open();
		type(R.id.notemenu_search_key_et, "三角");
		click(R.id.notemenu_search_key_img);
		assertEquals(List.of("三角形的面积", "shot.png"), shown());
		tap(notesList(), 1);
		assertEquals("image/*", opened());
		type(R.id.notemenu_search_key_et, "");
		click(R.id.notemenu_search_key_img);
		assertEquals(3, shown().size());
		tap(notesList(), 1);
		assertEquals("image/png", opened());

		click(R.id.notemenu_screening_img);
		assertTrue(find(R.id.notemenu_screening_layout).isShown());
		click(R.id.notemenu_notetype_highlight_rbtn);
		assertEquals(List.of("三角形的面积"), shown());
		click(R.id.notemenu_notetype_all_rbtn);
		assertEquals(3, shown().size());
		tap(notesList(), 1);
		assertEquals("image/png", opened());
		RadioGroup labels = (RadioGroup) find(R.id.notemenu_notelabel_rg);
		assertEquals("重点", ((RadioButton) labels.getChildAt(1)).getText().toString());
		labels.getChildAt(1).performClick();
		assertEquals(List.of("shot.png"), shown());
		click(R.id.notemenu_notelabel_all_rbtn);

		pickDate(R.id.notemenu_notedate_startdate_tv, 2024, 3, 4);
		assertEquals(3, shown().size());
		pickDate(R.id.notemenu_notedate_enddate_tv, 2024, 3, 8);
		assertEquals(List.of("图1"), shown());
		assertFalse(((CheckBox) find(R.id.notemenu_notedate_all_cb)).isChecked());
		pickDate(R.id.notemenu_notedate_startdate_tv, 2024, 3, 9);
		assertEquals("开始日期不能大于结束日期，请重新选择。", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) find(R.id.notemenu_notedate_startdate_tv)).getText().toString());
		click(R.id.notemenu_notedate_all_cb);
		assertEquals(3, shown().size());

		type(R.id.notemenu_notepage_start_et, "3");
		type(R.id.notemenu_notepage_end_et, "1");
		click(R.id.notemenu_notepage_confirm_tv);
		assertEquals("页码不合法", ShadowToast.getTextOfLatestToast());
		type(R.id.notemenu_notepage_end_et, "3");
		click(R.id.notemenu_notepage_confirm_tv);
		assertEquals(List.of("shot.png"), shown());
		click(R.id.notemenu_complete_tv);
		assertEquals(3, shown().size());
		assertFalse(find(R.id.notemenu_screening_layout).isShown());
	}
}
