/*
 * Checks that subscribed books reach both databases after the DownloadService starts, that a book
 * and an exercise taken back by the server are gone after a later login, the book with its file,
 * and that destroying the service before its log upload leaves nothing sent.
 */
package com.ixneren.etextbook.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.activity.MyBookActivity;
import com.ixneren.etextbook.model.BookModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	@Rule
	public StubServer stub = new StubServer();

	@After
	public void close() {
		App.close();
	}

	@Test
	public void subscribedBooksJoinBothDatabasesAndTheShelfRecalledOnesLeaveWithTheirFiles() {
		MyBookActivity shelf = App.login("xiaoming", "123456");
		App.runService(shelf);
		App.pickTerm(shelf, 2, 0);
		App.row(shelf, "1002");
		// Each subscribed book must carry catalog 14 and state 6 in both databases, and 1000 must
		// appear in neither.
		for (DataBaseAdapter db : new DataBaseAdapter[] { new DataBaseAdapter(shelf), new DataBaseAdapter(shelf, false) }) {
			for (String id : new String[] { "1001", "1002" }) {
				BookModel book = db.getBookModelByBookId(id);
				assertEquals(14, book.getCatalogId());
				assertEquals(6, book.getState());
			}
			assertNull(db.getBookModelByBookId("1000"));
		}
		File file = new File(App.download(shelf, "1001").getBookTextPath());
		DataBaseAdapter user = new DataBaseAdapter(shelf);
		// Waits for SX03010100101 to be stored so that its withdrawal has something to remove.
		App.waitFor(() -> user.getExerciseByExerciseCode("SX03010100101") != null);

		stub.server.recall("1001");
		stub.server.withdraw("SX03010100101");
		MyBookActivity again = App.login("xiaoming", "123456");
		DataBaseAdapter db = new DataBaseAdapter(again);
		// Recall and withdrawal must remove the downloaded file, the book row and the withdrawn
		// exercise; the other exercise, SX03010100102, must stay.
		App.waitFor(() -> !file.exists() && db.getBookModelByBookId("1001") == null
				&& db.getExerciseByExerciseCode("SX03010100101") == null);
		assertNotNull(db.getExerciseByExerciseCode("SX03010100102"));
	}

	@Test
	public void aServiceStoppedBeforeItsLogUploadLeavesNoUploadBehind() {
		MyBookActivity shelf = App.login("xiaoming", "123456");
		App.runService(shelf).destroy();
		// idleFor moves the main looper's clock five minutes on and runs each delayed message due
		// by then, so a log upload still scheduled after destroy would have reached the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(stub.server.logs().isEmpty());
	}
}
