/*
 * A helper logs another account in over HTTP and posts note packages zipped the same way the app
 * zips them. open logs the test user in and opens book 1001 in the reader, and the tests then
 * drive the cloud and note tabs of its sliding menu. Own packages are listed apart from
 * class-shared ones. Downloaded notes are converted and stored per package and imported into the
 * book at most once, even when the download finishes after the reader is destroyed. Uploads of
 * selected notes or folders are checked against the zip files the server stores.
 */
package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.model.CloudNoteModel;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.ixneren.etextbook.utils.WebParams;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Cloud notes of a downloaded book against the server stand-in: browse, download, import, upload. */
@RunWith(RobolectricTestRunner.class)
public class ReaderCloudNotesTest {
	@Rule
	public StubServer stub = new StubServer();
	/**
	 * db, reader and menu are set by open or by the test itself, and find, click, onPage and the
	 * assertions use them.
	 */
	private DataBaseAdapter db;
	private ReaderActivity reader;
	private SlidingMenu menu;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The user logs in; book 1001 stands downloaded on the shelf with the given notes; the reader opens it. */
	private void open(String name, String password, NoteInfo... notes) throws Exception {
		App.login(name, password);
		// Waits for the shelf's copy flag to clear before the database is used to build the
		// reader.
		App.waitFor(() -> !MyBookActivity.isCopy);
		db = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		// The intent is built before the notes are added, and each note is added with the false
		// flag of addNoteInfo.
		Intent intent = App.shelfIntent(db, "1001", true);
		for (NoteInfo n : notes) {
			db.addNoteInfo(n, false);
		}
		reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		// The SlidingMenu is the first child of the content view, and menu views are reached
		// through getMenu.
		menu = (SlidingMenu) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
	}

	private View find(int id) {
		return menu.getMenu().findViewById(id);
	}

	private void click(int id) {
		find(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Another device of the class uploads a package: its notes' JSON and attachments, as the app packs them. */
	private static void upload(String name, String password, String caption, boolean share, JSONArray notes, String... files) throws Exception {
		HttpURLConnection login = (HttpURLConnection) new URL(WebParams.LOGIN_URL).openConnection();
		login.setDoOutput(true);
		login.getOutputStream().write(new JSONObject().fluentPut("userName", name).fluentPut("password", password).toJSONString().getBytes(StandardCharsets.UTF_8));
		// The server returns the session in the SESSION-ID header, and it is sent back below as a
		// sessionId cookie.
		String session = login.getHeaderField("SESSION-ID");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The zip holds cloundNoteJsonFile.txt with the notes JSON and one attachmentFile/<name>
		// entry per file. Each entry's bytes are its own name, so a downloaded attachment can be
		// recognised by its content.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("cloundNoteJsonFile.txt"));
			out.write(notes.toJSONString().getBytes(StandardCharsets.UTF_8));
			for (String file : files) {
				out.putNextEntry(new ZipEntry("attachmentFile/" + file));
				out.write(file.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Every package goes to class c0302 and book 1001. share becomes 1 or 0 and the caption is
		// URL-encoded, so Chinese captions survive.
		HttpURLConnection post = (HttpURLConnection) new URL(WebParams.UPLOAD_NOTES_URL + "?classId=c0302&bookId=1001&fileName=n.zip&share="
				+ (share ? 1 : 0) + "&caption=" + URLEncoder.encode(caption, "UTF-8")).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Cookie", "sessionId=" + session);
		try (OutputStream body = post.getOutputStream()) {
			body.write(zip.toByteArray());
		}
		// Demands HTTP 200, so a refused upload fails the test at once.
		assertEquals(200, post.getResponseCode());
	}

	/**
	 * Builds one note as the server returns it, always for book 1001 with noteOrigin 2 and a fixed
	 * updateTime.
	 */
	private static JSONObject note(int source, NoteInfo.NoteType type, int page, String coord, int color, String content, String path) {
		return new JSONObject().fluentPut("bookId", "1001").fluentPut("sourceType", source).fluentPut("noteType", type.getCode())
				.fluentPut("pageIndex", page).fluentPut("coord", coord).fluentPut("lineColor", color).fluentPut("content", content)
				.fluentPut("notePath", path).fluentPut("noteOrigin", 2).fluentPut("updateTime", "2024-03-01");
	}

	private ListView packages() {
		return (ListView) find(R.id.cloudmenu_notes_lv);
	}

	private List<String> listed() {
		List<String> rows = new ArrayList<String>();
		// populateItems makes the ListView create its child rows so they can be read. Each row
		// becomes its caption and author joined by a space.
		shadowOf(packages()).populateItems();
		for (int i = 0; i < packages().getChildCount(); i++) {
			View row = packages().getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.cloudnote_name_tv)).getText() + " " + ((TextView) row.findViewById(R.id.cloudnote_author_tv)).getText());
		}
		return rows;
	}

	@Test
	public void theCloudTabListsOwnPackagesAndThoseTheClassShares() throws Exception {
		JSONArray one = new JSONArray().fluentAdd(note(202, NoteInfo.NoteType.NoteLine, 0, "1,2;3,4;", 0xFF0000FF, "线", ""));
		// lihua shares one package and keeps another private, and xiaoming keeps one private.
		upload("lihua", "654321", "第一单元", true, one);
		upload("lihua", "654321", "老师自己的", false, one);
		upload("xiaoming", "123456", "我的复习", false, one);
		open("xiaoming", "123456");

		click(R.id.reader_title_note_rbtn_yun);
		App.waitFor(() -> packages().getAdapter().getCount() == 1);
		// The own tab lists only xiaoming's package, with the author shown by real name.
		assertEquals(List.of("我的复习 王小明"), listed());
		click(R.id.cloudmenu_sharednote_rbtn);
		App.waitFor(() -> packages().getAdapter().getCount() == 1);
		// The shared tab lists only lihua's shared package, not lihua's private one.
		assertEquals(List.of("第一单元 李华"), listed());
		assertTrue(((TextView) packages().getChildAt(0).findViewById(R.id.cloudnote_date_tv)).getText().length() > 0);

		packages().getChildAt(0).findViewById(R.id.cloudnote_delete_img).performClick();
		assertEquals(0, packages().getAdapter().getCount());
		// Deleting the row also removes the stored package record for book 1001.
		assertTrue(db.getAllCloudNotePackageByBookId("1001", 0).isEmpty());
	}

	@Test
	public void aPackageDownloadsWithProgressItsNotesAreListedAndImportedOnce() throws Exception {
		// Four notes on pages 1, 1, 2 and 4 of different source types, plus an attachment named
		// 图2.png.
		upload("lihua", "654321", "第一单元", true, new JSONArray()
				.fluentAdd(note(101, NoteInfo.NoteType.NoteFile, 1, "5,6;", 0x000000, "图2", "C:\\notes\\图2.png"))
				.fluentAdd(note(301, NoteInfo.NoteType.NoteFreedom, 1, "1;2;3;4", 0xFF0000, "", ""))
				.fluentAdd(note(202, NoteInfo.NoteType.NoteLine, 2, "1,2;3,4;", 0xFF0000FF, "线", ""))
				.fluentAdd(note(101, NoteInfo.NoteType.NoteHighLight, 4, "10,20,30,40;", 0x00FF00, "高亮", "")), "图2.png");
		upload("lihua", "654321", "第二单元", true, new JSONArray().fluentAdd(note(202, NoteInfo.NoteType.NoteLine, 5, "1,2;3,4;", 0xFF0000FF, "圆", "")));
		open("xiaoming", "123456");
		click(R.id.reader_title_note_rbtn_yun);
		click(R.id.cloudmenu_sharednote_rbtn);
		App.waitFor(() -> packages().getAdapter().getCount() == 2);
		shadowOf(packages()).populateItems();
		View row = packages().getChildAt(0);
		row.findViewById(R.id.cloudnote_download_img).performClick();
		// Both downloads are started before any waiting, so they run at the same time. The first
		// row shows its progress layout at once.
		packages().getChildAt(1).findViewById(R.id.cloudnote_download_img).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.cloudnote_progress_layout).getVisibility());
		TextView count = row.findViewById(R.id.cloudnote_num);
		TextView secondCount = packages().getChildAt(1).findViewById(R.id.cloudnote_num);
		App.waitFor(() -> count.getVisibility() == View.VISIBLE && secondCount.getVisibility() == View.VISIBLE);
		// Each package counts its own notes: 4 and 1.
		assertEquals(List.of("共 4 条", "共 1 条"), List.of(count.getText().toString(), secondCount.getText().toString()));
		assertEquals(View.VISIBLE, row.findViewById(R.id.cloudnote_download_sucessful).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.cloudnote_download_img).getVisibility());

		CloudNoteModel second = (CloudNoteModel) packages().getAdapter().getItem(1);
		// Notes are stored per package id, so the second package holds only 圆.
		assertEquals(List.of("圆"), db.getAllCloudNoteByBookIdAndNoteId("1001", second.getCloudNoteId()).stream().map(NoteInfo::getContent).toList());
		CloudNoteModel pkg = (CloudNoteModel) packages().getAdapter().getItem(0);
		List<NoteInfo> notes = db.getAllCloudNoteByBookIdAndNoteId("1001", pkg.getCloudNoteId());
		// Pages come back as 0, 1, 2, 3. The source-101 notes move from 1 to 0 and from 4 to 3,
		// while the others keep pages 1 and 2.
		assertEquals(List.of(0, 1, 2, 3), notes.stream().map(NoteInfo::getPageIndex).toList());
		assertEquals("图2.png", Files.readString(new File(notes.get(0).getNotePath()).toPath()));
		// The file note's 5,6; is stored doubled as 10.0,12.0;, while the source-202 line keeps
		// 1,2;3,4; unchanged.
		assertEquals("10.0,12.0;", notes.get(0).getCoord());
		assertEquals("2.0;4.0;6.0;8.0;", notes.get(1).getCoord());
		assertEquals("1,2;3,4;", notes.get(2).getCoord());
		assertEquals("20.0,40.0,60.0,80.0;", notes.get(3).getCoord());

		ListView list = packages();
		importAll(list);
		// Import keeps the package order in the book's notes.
		assertEquals(List.of("图2", "", "线", "高亮"), db.getAllNoteByBookId("1001").stream().map(NoteInfo::getContent).toList());
		NoteInfo freehand = db.getAllNoteByBookId("1001").get(1);
		// The freehand points 2.0;4.0;6.0;8.0; are stored as 2.0,4.0,6.0,8.0,; after import.
		assertEquals("2.0,4.0,6.0,8.0,;", freehand.getCoord());
		// Colors gain alpha: 0xFF0000 becomes 0xFFFF0000, and the highlight 0x00FF00 becomes
		// 0x7F00FF00.
		assertEquals(0xFFFF0000, freehand.getLineColor());
		assertEquals(0x7F00FF00, db.getAllNoteByBookId("1001").get(3).getLineColor());
		assertEquals("图2", onPage(0).get(0).getContent());
		// The open reader shows the notes too: the file note on page 0 and one note on page 1.
		assertEquals(1, onPage(1).size());

		importAll(list);
		assertEquals(4, db.getAllNoteByBookId("1001").size());
		// A second import of the same four notes adds none, and the toast reports all four as
		// already present.
		assertEquals("选择4条笔记,有4笔记界面已经存在,无需导入, 成功导入0条", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPackageThatArrivesAfterTheReaderClosedImportsEveryReadableNote() throws Exception {
		// The text box with an empty coord has nothing readable and is expected to be left out.
		// The other two notes must arrive.
		upload("lihua", "654321", "第三单元", true, new JSONArray()
				.fluentAdd(note(301, NoteInfo.NoteType.NoteTextBox, 1, "", 0x000000, "空框", ""))
				.fluentAdd(note(301, NoteInfo.NoteType.NoteTextBox, 1, "10,20;", 0x000000, "文本框", ""))
				.fluentAdd(note(101, NoteInfo.NoteType.NoteLine, 3, "1,2;3,4;", 0xFF0000FF, "线", "")));
		App.login("xiaoming", "123456");
		App.waitFor(() -> !MyBookActivity.isCopy);
		db = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, App.shelfIntent(db, "1001", true)).setup();
		reader = controller.get();
		menu = (SlidingMenu) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		click(R.id.reader_title_note_rbtn_yun);
		click(R.id.cloudmenu_sharednote_rbtn);
		App.waitFor(() -> packages().getAdapter().getCount() == 1);
		shadowOf(packages()).populateItems();
		CloudNoteModel pkg = (CloudNoteModel) packages().getAdapter().getItem(0);
		packages().getChildAt(0).findViewById(R.id.cloudnote_download_img).performClick();
		// The reader is destroyed while the download is still running, and the download must still
		// finish and store the notes.
		controller.pause().stop().destroy();

		// State 1 on the package model marks the finished download.
		App.waitFor(() -> pkg.getState() == 1);
		List<NoteInfo> notes = db.getAllCloudNoteByBookIdAndNoteId("1001", pkg.getCloudNoteId());
		assertEquals(List.of("文本框", "线"), notes.stream().map(NoteInfo::getContent).toList());
		// The text box keeps 10.0,20.0;, while the source-101 line's 1,2;3,4; is doubled to
		// 2.0,4.0;6.0,8.0;.
		assertEquals(List.of("10.0,20.0;", "2.0,4.0;6.0,8.0;"), notes.stream().map(NoteInfo::getCoord).toList());
	}

	/** Taps the package: its notes are listed; selects them all and imports them (dialog 304). */
	private void importAll(ListView list) {
		// Clicking item 0 opens the first package's notes in the note list, which must hold four.
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((ListView) find(R.id.notemenu_notes_lv)).getAdapter().getCount());
		click(R.id.notemenu_select_all_cb);
		click(R.id.notemenu_import_iv);
		ShadowDialog.getLatestDialog().findViewById(R.id.note_named_confirm_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private List<NoteInfo> onPage(int page) {
		MuPDFActivity mupdf = (MuPDFActivity) ((ViewGroup) reader.findViewById(R.id.reader_mupdf_layout)).getChildAt(0).findViewById(R.id.view_mupdf).getContext();
		// Reads the private mNoteInfos of the MuPDF page view for that page index, the notes that
		// page currently shows.
		return (List<NoteInfo>) ReflectionHelpers.getField(mupdf.getDocView().getView(page), "mNoteInfos");
	}

	/**
	 * Builds one local note of book 1001 with a fixed coord 1,2;3,4;, postil 要记 and the given
	 * 15-digit label string.
	 */
	private static NoteInfo mine(int pdfId, int page, NoteInfo.NoteType type, String content, String path, String labels) {
		NoteInfo n = new NoteInfo();
		n.setBookId("1001");
		n.setPdfId(pdfId);
		n.setPageIndex(page);
		n.setNoteOrigin(2);
		n.setNoteType(type.getCode());
		n.setCoord("1,2;3,4;");
		n.setContent(content);
		n.setNotePath(path);
		n.setNotePostil("要记");
		n.setLabelStringTag(labels);
		n.setUpdateTime("2024-03-01");
		return n;
	}

	/**
	 * Clicks a view in the latest dialog and idles. The dialog is returned so the caller can check
	 * whether it is still showing.
	 */
	private static Dialog press(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void selectedNotesAreNamedZippedWithTheirFilesAndUploaded() throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res/图1.png");
		pic.getParentFile().mkdirs();
		// A three-byte picture under the app files directory, attached to the second note.
		Files.write(pic.toPath(), new byte[] {1, 2, 3});
		open("xiaoming", "123456", mine(1, 0, NoteInfo.NoteType.NoteHighLight, "三角形", "", "101000000000000"),
				mine(2, 1, NoteInfo.NoteType.NoteFile, "图1", pic.getPath(), "000000000000000"));
		click(R.id.reader_title_note_rbtn);
		ConnectivityManager net = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		// With no active network, upload is refused with the connection error before anything else
		// happens.
		click(R.id.notemenu_Tools_upLoading);
		assertEquals(reader.getString(R.string.net_connection_error), ShadowToast.getTextOfLatestToast());
		// Restores the network captured above.
		shadowOf(net).setActiveNetworkInfo(up);

		click(R.id.notemenu_select_all_cb);
		click(R.id.notemenu_Tools_upLoading);
		// Confirming with an empty name leaves the dialog open and shows 笔记名不能为空！.
		assertTrue(press(R.id.note_named_confirm_img).isShowing());
		assertEquals("笔记名不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_named_notename_et)).setText("单元&复习 #1");
		ShadowDialog.getLatestDialog().findViewById(R.id.note_named_share_rb).performClick();
		press(R.id.note_named_confirm_img);
		App.waitFor(() -> "文档上传成功!!!".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject pkg = stub.server.notes().get(0);
		assertEquals(List.of("单元&复习 #1", "1001", "c0302", true), List.of(pkg.getString("caption"), pkg.getString("bookId"), pkg.getString("classId"), pkg.getBoolean("share")));
		// The first package is stored under noteId 1 in the StubServer store.
		try (ZipFile zip = new ZipFile(new File(stub.store, "notes/1/" + pkg.getString("fileName")))) {
			JSONArray sent = JSON.parseArray(new String(zip.getInputStream(zip.getEntry("cloundNoteJsonFile.txt")).readAllBytes(), StandardCharsets.UTF_8));
			List<NoteInfo> notes = db.getAllNoteByBookId("1001");
			// The zip holds one JSON note per local note, in order, with content, coord, page,
			// labels and postil kept.
			assertEquals(notes.size(), sent.size());
			for (int i = 0; i < notes.size(); i++) {
				JSONObject n = sent.getJSONObject(i);
				assertEquals(List.of(notes.get(i).getContent(), notes.get(i).getCoord(), notes.get(i).getPageIndex(), notes.get(i).getLabelStringTag(), "要记"),
						List.of(n.getString("content"), n.getString("coord"), n.getIntValue("pageIndex"), n.getString("labelStringTag"), n.getString("notePostil")));
			}
			// The attachment goes in under attachmentFile/ with the picture's bytes.
			assertArrayEquals(new byte[] {1, 2, 3}, zip.getInputStream(zip.getEntry("attachmentFile/图1.png")).readAllBytes());
		}

		HashMap<String, String> signedOut = new HashMap<String, String>();
		signedOut.put("SESSION-ID", "sessionId=gone");
		// Replacing the stored SESSION-ID with a dead session makes the next upload fail. The
		// failure toast names the package, and the server keeps one record.
		ConstantUtil.savePreferences(reader, signedOut);
		click(R.id.notemenu_select_all_cb);
		click(R.id.notemenu_Tools_upLoading);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_named_notename_et)).setText("复习二");
		press(R.id.note_named_confirm_img);
		App.waitFor(() -> "复习二文档上传失败,请重新上传 !!!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, stub.server.notes().size());
	}

	/**
	 * Reads the notes JSON from the zip stored under the package's noteId and fileName.
	 */
	private JSONArray sent(JSONObject pkg) throws Exception {
		try (ZipFile zip = new ZipFile(new File(stub.store, "notes/" + pkg.getString("noteId") + "/" + pkg.getString("fileName")))) {
			return JSON.parseArray(new String(zip.getInputStream(zip.getEntry("cloundNoteJsonFile.txt")).readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void selectedFoldersAreUploadedOneAfterAnotherSharedOnlyWhenChosen() throws Exception {
		NoteInfo[] notes = {mine(1, 0, NoteInfo.NoteType.NoteHighLight, "三角形", "", "100000000000000"),
				mine(2, 1, NoteInfo.NoteType.NoteLine, "线", "", "000000000000000"), mine(3, 2, NoteInfo.NoteType.NoteLine, "圆", "", "000000000000000")};
		open("xiaoming", "123456", notes);
		for (String name : List.of("第一单元", "第二单元")) {
			NoteFolder folder = new NoteFolder();
			folder.setBookId("1001");
			folder.setFodlerName(name);
			folder.setCreateTime("2024年03月01日");
			folder.setUpdateTiem("2024-03-01");
			db.addNoteFolder(folder);
			// updateFolderId takes comma-joined note ids: the first folder gets the first two
			// notes and the second folder the third.
			db.updateFolderId(name.equals("第一单元") ? notes[0].getId() + "," + notes[1].getId() : String.valueOf(notes[2].getId()), folder.getId());
		}
		click(R.id.reader_title_note_rbtn);
		// The archive tab lists folders. Selecting all of them and confirming once with share
		// uploads each folder as its own package.
		click(R.id.notemenu_noteTools_archive);
		click(R.id.notemenu_select_all_cb);
		click(R.id.notemenu_Tools_upLoading);
		ShadowDialog.getLatestDialog().findViewById(R.id.note_named_share_rb).performClick();
		press(R.id.note_named_confirm_img);
		// Folders go up one after another, and the last toast names the last folder and reports
		// that all are done.
		App.waitFor(() -> "第二单元 文档上传成功,所有文档已上传成功!!!".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> stored = stub.server.notes();
		assertEquals(List.of("第一单元", true, "第二单元", true), List.of(stored.get(0).getString("caption"), stored.get(0).getBoolean("share"),
				stored.get(1).getString("caption"), stored.get(1).getBoolean("share")));
		assertEquals(List.of("三角形", "线"), sent(stored.get(0)).stream().map(n -> ((JSONObject) n).getString("content")).toList());
		// Each package holds only its own folder's notes.
		assertEquals(List.of("圆"), sent(stored.get(1)).stream().map(n -> ((JSONObject) n).getString("content")).toList());

		ListView folders = (ListView) find(R.id.notemenu_archivenotes_lv);
		shadowOf(folders).populateItems();
		// Only the second folder's checkbox is clicked, and share is left unchosen, so it goes up
		// again as a third, unshared package.
		folders.getChildAt(1).findViewById(R.id.menu_note_notearchive_cb).performClick();
		click(R.id.notemenu_Tools_upLoading);
		press(R.id.note_named_confirm_img);
		App.waitFor(() -> stub.server.notes().size() == 3);
		assertEquals("第二单元", stub.server.notes().get(2).getString("caption"));
		assertEquals(false, stub.server.notes().get(2).getBoolean("share"));
	}
}
