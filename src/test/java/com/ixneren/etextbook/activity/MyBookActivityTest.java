package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.model.BookModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
	public void aDownloadedBookOpensInTheReader() {
		ReaderActivity reader = App.openBook("xiaoming", "123456", "1002");

		assertEquals("1002", reader.getIntent().getStringExtra("bookId"));
	}

	@Test
	public void aBookNotDownloadedOrWithoutItsFileDoesNotOpen() {
		MyBookActivity shelf = App.login("xiaoming", "123456");
		App.runService(shelf);
		App.pickTerm(shelf, 2, 0);
		tap(shelf, "1002");
		assertNull(shadowOf(shelf).getNextStartedActivity());

		BookModel book = App.download(shelf, "1001");
		new File(book.getBookTextPath()).delete();
		tap(shelf, "1001");
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	private static void tap(MyBookActivity shelf, String bookId) {
		ListView list = shelf.findViewById(R.id.mybook_listview);
		View row = App.row(shelf, bookId);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}
}
