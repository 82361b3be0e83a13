/*
 * Before each test, both database files are filled from the bundled E_TextBook.db asset, the
 * common file first and then user u1's file. One adapter is then opened for each file, and both
 * helpers are closed after the test.
 */
package com.ixneren.etextbook;

import android.app.Application;

import com.ixneren.etextbook.activity.MyApplication;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.utils.ConstantUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Copies the asset the way the app does (start, then online login of user u1) and opens both files. */
@RunWith(RobolectricTestRunner.class)
public abstract class DbTestBase {
	protected Application app;
	protected DataBaseAdapter user;
	protected DataBaseAdapter common;

	@Before
	public void copyAsset() {
		app = RuntimeEnvironment.getApplication();
		copy("E_TextBook.db");
		// u1 is made the current user between the two copies, in the order the class comment gives
		// for start-up and login.
		MyApplication.getInstance().setUserId("u1");
		copy("u1.db");
		user = new DataBaseAdapter(app);
		common = new DataBaseAdapter(app, false);
	}

	@After
	public void closeFiles() {
		user.mDBOpenHelper.closeUserDB();
		common.mDBOpenHelper.closeCommonDB();
	}

	protected void copy(String file) {
		// Every target is filled from the same E_TextBook.db asset, and only the destination file
		// name differs.
		ConstantUtil.copyFileFromAssets(app, "E_TextBook.db", app.getDatabasePath(file).getAbsolutePath(), false);
	}

	/**
	 * Builds a line note with fixed coordinates and update time. Callers choose the book, the pdf
	 * id, the page and the origin.
	 */
	protected static NoteInfo note(String bookId, int pdfId, int page, int origin) {
		NoteInfo n = new NoteInfo();
		n.setBookId(bookId);
		n.setPdfId(pdfId);
		n.setPageIndex(page);
		n.setNoteOrigin(origin);
		n.setNoteType(NoteInfo.NoteType.NoteLine.getCode());
		n.setCoord("1,2;3,4;");
		n.setUpdateTime("2024-03-01");
		return n;
	}
}
