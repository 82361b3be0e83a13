/*
 * Drives the bookshelf activity against StubServer through the App helpers and checks how
 * downloads move books through states, files and both databases: a finished PDF and a finished
 * zip, pause and resume, a corrupt file fetched again, a failed download that lets the queue go
 * on, removal of the book being loaded, and downloads cut off by destroying the service. Every
 * test but the last calls shelf() first, because item() and button() read the shelf field it
 * fills.
 */
package com.ixneren.etextbook.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.activity.MyBookActivity;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.utils.ConstantUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule
	public StubServer stub = new StubServer();

	private MyBookActivity shelf;
	private ServiceController<DownloadService> service;

	@After
	public void close() {
		App.close();
	}

	/**
	 * Fills shelf and service, which the helpers and tests read; it logs in, starts the
	 * DownloadService and picks a term before looking up the row of book 1002.
	 */
	private void shelf() {
		shelf = App.login("xiaoming", "123456");
		service = App.runService(shelf);
		App.pickTerm(shelf, 2, 0);
		App.row(shelf, "1002");
	}

	/**
	 * Returns the model the list holds for that book's row, which the tests then poll for state
	 * changes.
	 */
	private BookModel item(String bookId) {
		ListView list = shelf.findViewById(R.id.mybook_listview);
		return (BookModel) list.getItemAtPosition(list.getPositionForView(App.row(shelf, bookId)));
	}

	private Button button(String bookId, int id) {
		return App.row(shelf, bookId).findViewById(id);
	}

	@Test
	public void aPdfAndAZipBecomeReadyBooksAndCoversFillTheRows() throws Exception {
		shelf();
		ImageView cover = App.row(shelf, "1001").findViewById(R.id.list_book_thumb);
		// Waits until the cover is a BitmapDrawable whose bitmap is 90 pixels wide.
		App.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 90);

		BookModel pdf = App.download(shelf, "1001");
		// The downloaded file's MD5 must equal the digest the book model carries.
		assertEquals(pdf.getFileDigest(), ConstantUtil.getFileMD5(new File(pdf.getBookTextPath())));
		assertEquals(View.VISIBLE, App.row(shelf, "1001").findViewById(R.id.list_book_info_layout).getVisibility());
		assertEquals(View.GONE, App.row(shelf, "1001").findViewById(R.id.list_book_download_layout).getVisibility());

		BookModel zip = App.download(shelf, "1002");
		File book = new File(zip.getBookTextPath());
		assertEquals("yuwen3a_book.pdf", book.getName());
		assertTrue(book.exists());
		// For the zip, the text path names the PDF taken out of the archive, the archive itself is
		// gone, and the attachment sits under MyResources/1002 beside it.
		assertFalse(new File(book.getParent(), "yuwen3a.zip").exists());
		assertTrue(new File(book.getParent(), "MyResources/1002/attachments/langdu.mp3").exists());
		// Both adapters, the one made with the false flag and the one without, must report the
		// same state, path, two resources and two catalog entries.
		for (DataBaseAdapter db : new DataBaseAdapter[] { new DataBaseAdapter(shelf), new DataBaseAdapter(shelf, false) }) {
			assertEquals(5, db.getBookModelByBookId("1002").getState());
			assertEquals(book.getPath(), db.getBookModelByBookId("1002").getBookTextPath());
			List<NoteInfo> res = db.getAllResByBookId("1002");
			assertEquals(2, res.size());
			// The test does not rely on the order of the two resources, so the mp3 one is picked
			// by its suffix.
			NoteInfo audio = res.get(0).getContent().endsWith(".mp3") ? res.get(0) : res.get(1);
			assertEquals("200.0,160.0", audio.getCoord());
			assertEquals(0, audio.getPageIndex());
			assertEquals(2, db.getAllResourceCatalogByBookId("1002").size());
		}
	}

	@Test
	public void aPausedDownloadResumesToTheWholeFile() throws Exception {
		File served = new File(stub.data, "books/shuxue3a.pdf");
		// Arrays.copyOf makes the served PDF 4 << 20 = 4,194,304 bytes, zero-padded, so the
		// download is still running when pause is clicked right after start.
		Files.write(served.toPath(), Arrays.copyOf(Files.readAllBytes(served.toPath()), 4 << 20));
		shelf();
		BookModel book = item("1001");
		button("1001", R.id.book_start_btn).performClick();
		button("1001", R.id.book_pause_btn).performClick();
		// Pausing sets state 4 on the model and in the database, and the start button's label
		// becomes 继续下载.
		assertEquals(4, book.getState());
		assertEquals(4, new DataBaseAdapter(shelf).getBookModelByBookId("1001").getState());
		assertEquals("继续下载", button("1001", R.id.book_start_btn).getText().toString());

		button("1001", R.id.book_start_btn).performClick();
		// A second click resumes; the finished file must match the digest, so the bytes fetched
		// before and after the pause make up the whole file.
		App.waitFor(() -> book.getState() == 5);
		assertEquals(book.getFileDigest(), ConstantUtil.getFileMD5(new File(book.getBookTextPath())));
	}

	@Test
	public void aDownloadThatFailsItsDigestIsFetchedAgain() throws Exception {
		shelf();
		File served = new File(stub.data, "books/shuxue3a.pdf");
		byte[] good = Files.readAllBytes(served.toPath());
		byte[] bad = good.clone();
		// Flipping the low bit of the middle byte keeps the length but gives an MD5 that differs
		// from the book's digest.
		bad[bad.length / 2] ^= 1;
		Files.write(served.toPath(), bad);
		String badDigest = ConstantUtil.getFileMD5(served);
		BookModel book = item("1001");
		File local = new File(book.getBookTextPath());
		button("1001", R.id.book_start_btn).performClick();
		// Waits until the corrupt copy has fully landed, its MD5 equal to the served bad file's,
		// before the good bytes are put back.
		App.waitFor(() -> local.exists() && badDigest.equals(ConstantUtil.getFileMD5(local)));

		Files.write(served.toPath(), good);
		// Stopping on 5 or 3 lets a second failure end the wait at once; only 5 with a matching
		// digest passes, showing the file was fetched again after the first digest check failed.
		App.waitFor(() -> book.getState() == 5 || book.getState() == 3);
		assertEquals(5, book.getState());
		assertEquals(book.getFileDigest(), ConstantUtil.getFileMD5(local));
	}

	@Test
	public void aFailedDownloadIsOfferedAgainAndTheQueueGoesOn() {
		shelf();
		// With the PDF gone from the stub server, 1001's download fails while 1002 is queued
		// behind it.
		new File(stub.data, "books/shuxue3a.pdf").delete();
		BookModel failed = item("1001");
		BookModel next = item("1002");
		button("1001", R.id.book_start_btn).performClick();
		button("1002", R.id.book_start_btn).performClick();
		App.waitFor(() -> failed.getState() == 3);
		// After the failure the button reads 重新下载, no partial file is left and neither database
		// has a row for 1001.
		assertEquals("重新下载", button("1001", R.id.book_start_btn).getText().toString());
		assertFalse(new File(failed.getBookTextPath()).exists());
		assertNull(new DataBaseAdapter(shelf).getBookModelByBookId("1001"));
		assertNull(new DataBaseAdapter(shelf, false).getBookModelByBookId("1001"));

		// The queued zip must still finish and be unpacked.
		App.waitFor(() -> next.getState() == 5 && next.isDecompressed());
	}

	@Test
	public void removingTheBookThatIsLoadingStartsTheNextQueuedOne() throws Exception {
		File served = new File(stub.data, "books/shuxue3a.pdf");
		// The same 4 MiB padding keeps 1001 loading while 1002 is queued, so the removal hits the
		// active download.
		Files.write(served.toPath(), Arrays.copyOf(Files.readAllBytes(served.toPath()), 4 << 20));
		shelf();
		BookModel removed = item("1001");
		BookModel next = item("1002");
		button("1001", R.id.book_start_btn).performClick();
		button("1002", R.id.book_start_btn).performClick();
		// Removing the active book must hand the manager on to 1002 instead of leaving the queue
		// stalled.
		DownloadService.getDownloadManager(shelf).removeDownload(removed);
		App.waitFor(() -> next.getState() == 5 && next.isDecompressed());
	}

	@Test
	public void downloadsCutOffWhenTheServiceStopsAreOfferedAgainAtTheNextLogin() {
		shelf();
		button("1001", R.id.book_start_btn).performClick();
		button("1002", R.id.book_start_btn).performClick();
		// Destroying the service cuts off both downloads; the next login, made without starting
		// the service again, must offer both as 继续下载.
		service.destroy();

		shelf = App.login("xiaoming", "123456");
		App.pickTerm(shelf, 2, 0);
		assertEquals("继续下载", button("1001", R.id.book_start_btn).getText().toString());
		assertEquals("继续下载", button("1002", R.id.book_start_btn).getText().toString());
		BookModel book = item("1002");
		// Clicking start on 1002 must then finish and unpack it.
		button("1002", R.id.book_start_btn).performClick();
		App.waitFor(() -> book.getState() == 5 && book.isDecompressed());
	}
}
