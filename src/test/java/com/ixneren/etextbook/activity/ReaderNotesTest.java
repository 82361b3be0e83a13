/*
 * Covers the reader's notes panel end to end under Robolectric: listing, selecting, deleting,
 * searching and filtering notes, editing postils and labels, renaming resources, managing labels
 * and archiving notes into folders. open() stores three notes of book b1 and two labels through
 * the user database, starts ReaderActivity and opens the panel inside the SlidingMenu that wraps
 * the activity's content. Tests work through small helpers that click a view and idle the main
 * looper, then read the latest dialog and the list rows. Their checks compare three places that
 * must agree: the list shown, the database, and the notes the MuPDF page view holds for drawing,
 * which are read by reflection.
 */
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
	/**
	 * A one-byte file in the app's files dir that both the picture note and the screenshot note
	 * point to, so opening either can be checked against its URI.
	 */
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
		// Fifteen flags, one per label slot; the first is set, so the screenshot starts out tagged
		// with the first label added below.
		shot.setLabelStringTag("100000000000000");
		user.addLabel("重点");
		user.addLabel("难点");
		user.addNoteInfo(shot, false);
		reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		menu = (SlidingMenu) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		// The MuPDF view's context is the embedded MuPDFActivity, whose document view gives the
		// page shown and each page's note list.
		mupdf = (MuPDFActivity) ((ViewGroup) reader.findViewById(R.id.reader_mupdf_layout)).getChildAt(0).findViewById(R.id.view_mupdf).getContext();
		click(R.id.reader_title_note_rbtn);
	}

	/**
	 * Wraps the base class's note for book b1, setting type, content, file path and update day;
	 * pdfId and page are passed through as given.
	 */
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
		// The adapter is read afresh on each call, so the result reflects whatever search or
		// filter was applied last.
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
		// DatePicker months are zero-based, so a month given as 3 is passed as 2.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String opened() {
		// Consumes the next started activity and returns only its MIME type.
		return shadowOf(reader).getNextStartedActivity().getType();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Presses a link of a note's row: labels (204), postil (200) or rename (210). */
	private Dialog onNote(int position, int link) {
		row(notesList(), position).findViewById(link).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog();
	}

	private View row(ListView list, int position) {
		// populateItems lays the rows out so that child views exist; child indices count from the
		// first visible row, hence the offset.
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
		// Reads the page view's private note list, the notes that page draws; the page has to be
		// laid out first, or the call fails.
		return (List<NoteInfo>) ReflectionHelpers.getField(mupdf.getDocView().getView(page), "mNoteInfos");
	}

	@Test
	public void theNotesPanelListsSelectsDeletesAndOpensNotes() throws Exception {
		open();
		// Notes are listed in page order, and only the highlight lies on the first page.
		assertEquals(List.of("三角形的面积", "图1", "shot.png"), shown());
		assertEquals(1, onPage(0).size());

		// Select-all checks every row, the third included; a second click clears them all, so only
		// the row checked next gets deleted.
		click(R.id.notemenu_select_all_cb);
		assertTrue(((CheckBox) row(notesList(), 2).findViewById(R.id.notemenu_select_cb)).isChecked());
		click(R.id.notemenu_select_all_cb);
		row(notesList(), 0).findViewById(R.id.notemenu_select_cb).performClick();
		click(R.id.notemenu_delete_img);
		assertEquals("确定要删除所选的笔记吗?", text(dialog(), R.id.delete_note_info_tv));
		// Confirming removes the highlight from the list, from the database and from the first
		// page's drawn notes.
		press(dialog(), R.id.delete_dialog_confirm_btn);
		assertEquals(List.of("图1", "shot.png"), shown());
		assertEquals(2, user.getAllNoteByBookId("b1").size());
		assertTrue(onPage(0).isEmpty());

		// Tapping the picture note jumps to its page, index 1, and opens the file with its own
		// type; the screenshot note jumps to index 2 and opens with the generic image type.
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
		// The key matches the highlight's content and the screenshot's postil, so both are listed,
		// and a tap on the second row opens the screenshot rather than the picture that is second
		// in the full list.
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

		// The screening panel filters by note type, label, date range and page range, and each
		// filter replaces the list shown.
		click(R.id.notemenu_screening_img);
		assertTrue(find(R.id.notemenu_screening_layout).isShown());
		click(R.id.notemenu_notetype_highlight_rbtn);
		assertEquals(List.of("三角形的面积"), shown());
		click(R.id.notemenu_notetype_all_rbtn);
		assertEquals(3, shown().size());
		tap(notesList(), 1);
		assertEquals("image/png", opened());
		RadioGroup labels = (RadioGroup) find(R.id.notemenu_notelabel_rg);
		// Child 0 of the label group is its all button, so child 1 is the first label.
		assertEquals("重点", ((RadioButton) labels.getChildAt(1)).getText().toString());
		labels.getChildAt(1).performClick();
		assertEquals(List.of("shot.png"), shown());
		click(R.id.notemenu_notelabel_all_rbtn);

		// A start day alone leaves all three notes listed; once an end day is added, only the
		// picture note's update day lies inside the range.
		pickDate(R.id.notemenu_notedate_startdate_tv, 2024, 3, 4);
		assertEquals(3, shown().size());
		pickDate(R.id.notemenu_notedate_enddate_tv, 2024, 3, 8);
		assertEquals(List.of("图1"), shown());
		assertFalse(((CheckBox) find(R.id.notemenu_notedate_all_cb)).isChecked());
		// A start day after the end day is refused with a toast, and the start field is cleared.
		pickDate(R.id.notemenu_notedate_startdate_tv, 2024, 3, 9);
		assertEquals("开始日期不能大于结束日期，请重新选择。", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) find(R.id.notemenu_notedate_startdate_tv)).getText().toString());
		// Checking all dates drops the date filter again.
		click(R.id.notemenu_notedate_all_cb);
		assertEquals(3, shown().size());

		// Pages are entered one-based: a reversed range is refused, and the range three to three
		// lists only the screenshot, which is stored at page index 2.
		type(R.id.notemenu_notepage_start_et, "3");
		type(R.id.notemenu_notepage_end_et, "1");
		click(R.id.notemenu_notepage_confirm_tv);
		assertEquals("页码不合法", ShadowToast.getTextOfLatestToast());
		type(R.id.notemenu_notepage_end_et, "3");
		click(R.id.notemenu_notepage_confirm_tv);
		assertEquals(List.of("shot.png"), shown());
		// Completing closes the screening panel and lists every note again.
		click(R.id.notemenu_complete_tv);
		assertEquals(3, shown().size());
		assertFalse(find(R.id.notemenu_screening_layout).isShown());
	}

	@Test
	public void aPostilIsSavedToTheNoteAndItsPageButAnEmptyOrUnchangedOneIsRefused() throws Exception {
		open();
		// The dialog shows the note's content; confirming an empty postil toasts a message and
		// leaves the dialog open.
		Dialog postil = onNote(0, R.id.notemenu_editpostil_tv);
		assertEquals("三角形的面积", text(postil, R.id.dialog_bookcontent_tv));
		press(postil, R.id.dialog_postil_confirm_btn);
		assertEquals("批注不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(postil.isShowing());
		((EditText) postil.findViewById(R.id.dialog_input_postil_et)).setText("底乘高除以二");
		// A saved postil reaches the database, the list row and the note the first page draws.
		press(postil, R.id.dialog_postil_confirm_btn);
		assertFalse(postil.isShowing());
		assertEquals("底乘高除以二", user.getAllNoteByBookId("b1").get(0).getNotePostil());
		assertEquals("底乘高除以二", text(row(notesList(), 0), R.id.notemenu_note_postil_tv));
		assertEquals("底乘高除以二", onPage(0).get(0).getNotePostil());

		// Reopening fills in the saved postil; the test then presses on the first dialog object,
		// so it expects the panel to show that same dialog again, and confirming the unchanged
		// text is refused.
		assertEquals("底乘高除以二", text(onNote(0, R.id.notemenu_editpostil_tv), R.id.dialog_input_postil_et));
		press(postil, R.id.dialog_postil_confirm_btn);
		assertEquals("批注没有修改", ShadowToast.getTextOfLatestToast());
		assertTrue(postil.isShowing());
	}

	@Test
	public void theLabelDialogSavesTheNotesFifteenLabelFlags() throws Exception {
		open();
		// The title offers to add labels because the highlight has none yet.
		Dialog labels = onNote(0, R.id.notemenu_editlabel_tv);
		assertEquals("添加标签", text(labels, R.id.operate_notelabel_title_tv));
		ListView list = (ListView) labels.findViewById(R.id.operate_notelabel_listview);
		tap(list, 0);
		tap(list, 1);
		// Tapping both rows sets the first two of the fifteen flags, giving 11 followed by
		// thirteen zeros, and the row lists both names.
		press(labels, R.id.operate_notelabel_confirm_img);
		assertEquals("110000000000000", user.getAllNoteByBookId("b1").get(0).getLabelStringTag());
		assertEquals("重点, 难点", text(row(notesList(), 0), R.id.notemenu_note_label_tv));

		// Reopened on a labelled note, the same dialog's title switches to modify, and with every
		// label checked its select-all button reads cancel all.
		onNote(0, R.id.notemenu_editlabel_tv);
		assertEquals("修改标签", text(labels, R.id.operate_notelabel_title_tv));
		assertEquals("取消全部", text(labels, R.id.operate_notelabel_selectall_tv));
		// Pressing it unchecks both labels and flips the button text back; tapping the second row
		// then leaves flags 01 followed by zeros.
		press(labels, R.id.operate_notelabel_selectall_tv);
		assertEquals("全选", text(labels, R.id.operate_notelabel_selectall_tv));
		tap(list, 1);
		press(labels, R.id.operate_notelabel_confirm_img);
		assertEquals("010000000000000", user.getAllNoteByBookId("b1").get(0).getLabelStringTag());
		assertEquals("难点", text(row(notesList(), 0), R.id.notemenu_note_label_tv));
	}

	@Test
	public void aResourceIsRenamedWithItsExtensionUnlessTheNameIsEmptyTooLongOrTaken() throws Exception {
		open();
		// A sibling file with the second name and the same extension makes that name count as
		// taken.
		Files.write(new File(res.getParentFile(), "图2.png").toPath(), new byte[] {2});
		Dialog rename = onNote(1, R.id.notemenu_res_rename_tv);
		EditText name = (EditText) rename.findViewById(R.id.res_named_resname_et);
		assertEquals("图1", name.getText().toString());
		// Each refused name must raise its own toast while the dialog stays open: an empty name,
		// one of twenty characters, and one whose file already exists.
		for (String[] refused : new String[][] {{"", "资源名不能为空！"}, {"一二三四五六七八九十一二三四五六七八九十", "字数不要超过20字！"}, {"图2", "该名称已存在，请重新命名！"}}) {
			name.setText(refused[0]);
			press(rename, R.id.res_named_confirm_img);
			assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
			assertTrue(rename.isShowing());
		}
		// An accepted name renames the file with its .png extension kept and updates the note's
		// content, its path and the list row.
		name.setText("三角形");
		press(rename, R.id.res_named_confirm_img);
		assertFalse(rename.isShowing());
		File renamed = new File(res.getParentFile(), "三角形.png");
		assertTrue(renamed.exists());
		assertFalse(res.exists());
		NoteInfo saved = user.getAllNoteByBookId("b1").get(1);
		assertEquals("三角形", saved.getContent());
		assertEquals(renamed.getPath(), saved.getNotePath());
		assertEquals("三角形", text(row(notesList(), 1), R.id.notemenu_note_content_tv));
	}

	@Test
	public void theLabelManagerAddsLabelsAppliesThemToNotesAndDeletesThem() throws Exception {
		open();
		click(R.id.notemenu_labelmng_img);
		Dialog manager = dialog();
		// The new-label button reveals the name field.
		press(manager, R.id.labelmng_new_label_tv);
		EditText name = (EditText) manager.findViewById(R.id.labelmng_new_label_et);
		assertTrue(name.isShown());
		// An eleven-character name and an existing name are both refused.
		for (String[] refused : new String[][] {{"一二三四五六七八九十一", "标签名不能超过10个字"}, {"重点", "标签已存在"}}) {
			name.setText(refused[0]);
			press(manager, R.id.labelmng_confirm_label_tv);
			assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
		}
		// Fourteen names added to the two labels: the third through fifteenth fill all fifteen
		// slots, and the sixteenth is refused with the limit toast.
		for (int i = 3; i <= 16; i++) {
			name.setText("第" + i + "课");
			press(manager, R.id.labelmng_confirm_label_tv);
		}
		assertEquals("标签数量已达上限", ShadowToast.getTextOfLatestToast());
		ListView labels = (ListView) manager.findViewById(android.R.id.list);
		assertEquals(15, labels.getAdapter().getCount());
		// Checking the third label with the first note selected and confirming tags that note
		// alone: flags 001 followed by zeros.
		row(labels, 2).findViewById(R.id.label_item_cb).performClick();
		row(notesList(), 0).findViewById(R.id.notemenu_select_cb).performClick();
		press(manager, R.id.labelmng_confirm_btn);
		assertFalse(manager.isShowing());
		assertEquals("001000000000000", user.getAllNoteByBookId("b1").get(0).getLabelStringTag());
		assertEquals("第3课", text(row(notesList(), 0), R.id.notemenu_note_label_tv));
		// The filter group holds its all button plus one button per label, sixteen in all.
		assertEquals(16, ((ViewGroup) find(R.id.notemenu_notelabel_rg)).getChildCount());

		click(R.id.notemenu_labelmng_img);
		manager = dialog();
		labels = (ListView) manager.findViewById(android.R.id.list);
		// A freshly opened manager starts with nothing selected.
		assertFalse(((CheckBox) manager.findViewById(R.id.labelmng_select_all_cb)).isChecked());
		// Deleting the first and third labels leaves thirteen, clears the screenshot's and the
		// highlight's flags, and shrinks the filter group to fourteen buttons.
		row(labels, 0).findViewById(R.id.label_item_cb).performClick();
		row(labels, 2).findViewById(R.id.label_item_cb).performClick();
		press(manager, R.id.labelmng_del_label_tv);
		assertTrue(dialog().findViewById(R.id.delete_label_info_tv).isShown());
		press(dialog(), R.id.delete_dialog_confirm_btn);
		assertEquals(13, labels.getAdapter().getCount());
		press(manager, R.id.labelmng_close_img);
		for (NoteInfo note : user.getAllNoteByBookId("b1"))
			assertEquals("000000000000000", note.getLabelStringTag());
		assertEquals(13, user.getAllLabelInfos().size());
		assertEquals(14, ((ViewGroup) find(R.id.notemenu_notelabel_rg)).getChildCount());
		assertFalse(row(notesList(), 0).findViewById(R.id.notemenu_note_label_layout).isShown());
	}

	@Test
	public void foldersAreCreatedFilledOpenedSearchedAndDeletedWithTheirCounts() throws Exception {
		open();
		// a tap jumps to page 3, and the archive tab comes before the reader has laid that page out
		shadowOf(notesList()).performItemClick(2);
		find(R.id.notemenu_noteTools_archive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView folders = (ListView) find(R.id.notemenu_archivenotes_lv);
		assertTrue(folders.isShown());
		// No folder exists yet.
		assertEquals(0, folders.getAdapter().getCount());
		// Each pair holds a name and the toast it must produce: empty refused, a new name created,
		// the same name refused, then a second folder created.
		for (String[] create : new String[][] {{"", "文件夹名字不能为空！"}, {"第一单元", "创建  第一单元 文件夹成功！"}, {"第一单元", "第一单元文件已存在,请重新命名!!!"}, {"第二单元", "创建  第二单元 文件夹成功！"}}) {
			click(R.id.notemenu_archivNote);
			((EditText) dialog().findViewById(R.id.create_folder_et)).setText(create[0]);
			press(dialog(), R.id.create_folder_confirm_img);
			assertEquals(create[1], ShadowToast.getTextOfLatestToast());
		}
		folders = (ListView) find(R.id.notemenu_archivenotes_lv);
		assertEquals(2, folders.getAdapter().getCount());

		click(R.id.notemenu_notetitle_rb);
		// Tapping the picture note lays out its page so onPage(1) can be read; that page holds one
		// note.
		tap(notesList(), 1);
		assertEquals(1, onPage(1).size());
		// Archiving the first two notes into the second folder takes them out of the list, the
		// database and the page's drawn notes, leaving only the screenshot.
		row(notesList(), 0).findViewById(R.id.notemenu_select_cb).performClick();
		row(notesList(), 1).findViewById(R.id.notemenu_select_cb).performClick();
		click(R.id.notemenu_archivNote);
		Dialog save = dialog();
		tap((ListView) save.findViewById(R.id.save_archive_listView), 1);
		assertEquals("第二单元", text(save, R.id.selected_item));
		press(save, R.id.save_archive_confirm_img);
		assertEquals("归档成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("shot.png"), shown());
		assertEquals(1, user.getAllNoteByBookId("b1").size());
		assertTrue(onPage(1).isEmpty());

		click(R.id.notemenu_noteTools_archive);
		folders = (ListView) find(R.id.notemenu_archivenotes_lv);
		// Each folder row shows its note count: none in the first folder, two in the second.
		assertEquals("笔记共 : 0条", text(row(folders, 0), R.id.menu_note_Folder_Num));
		assertEquals("笔记共 : 2条", text(row(folders, 1), R.id.menu_note_Folder_Num));
		// In the folder view the search key filters folder names, and only the second folder
		// matches.
		type(R.id.notemenu_search_key_et, "二");
		click(R.id.notemenu_search_key_img);
		assertEquals(1, folders.getAdapter().getCount());
		// Opening a folder lists its archived notes and puts the picture note back among the notes
		// page index 1 draws.
		tap(folders, 0);
		assertEquals(List.of("三角形的面积", "图1"), shown());
		assertTrue(notesList().isShown());
		assertEquals("图1", onPage(1).get(0).getContent());

		// Back in the folder view both folders are listed; deleting the checked first folder
		// leaves only the second, in the list and in the database.
		click(R.id.return_in_note);
		folders = (ListView) find(R.id.notemenu_archivenotes_lv);
		assertEquals(2, folders.getAdapter().getCount());
		row(folders, 0).findViewById(R.id.menu_note_notearchive_cb).performClick();
		click(R.id.notemenu_delete_img);
		press(dialog(), R.id.delete_dialog_confirm_btn);
		assertEquals("删除成功!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, folders.getAdapter().getCount());
		assertEquals("第二单元", user.getNoteFoldersByBookId("b1").get(0).getFodlerName());
		assertEquals(1, user.getNoteFoldersByBookId("b1").size());
	}

	@Test
	public void theDeleteDialogAsksAboutFoldersInTheFolderViewAfterALabelDelete() throws Exception {
		open();
		// In the notes view the delete dialog asks about notes.
		click(R.id.notemenu_delete_img);
		assertEquals("确定要删除所选的笔记吗?", text(dialog(), R.id.delete_note_info_tv));
		press(dialog(), R.id.delete_dialog_close_img);
		// Opening and closing the label manager's own delete confirmation comes in between, before
		// the folder view is checked.
		click(R.id.notemenu_labelmng_img);
		Dialog manager = dialog();
		press(manager, R.id.labelmng_del_label_tv);
		press(dialog(), R.id.delete_dialog_close_img);
		press(manager, R.id.labelmng_close_img);

		click(R.id.notemenu_noteTools_archive);
		// In the folder view the same button's dialog asks about documents instead.
		click(R.id.notemenu_delete_img);
		assertEquals("确定要删除所选的文档吗?", text(dialog(), R.id.delete_note_info_tv));
	}
}
