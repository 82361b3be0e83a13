/*
 * Opens the seed book through App.openBook against the stub server, then finishes and destroys the
 * reader, and reads every log row back from the database. It checks that each row's time has the
 * expected shape and that the rows, joined into one string each, come back as exactly three rows
 * in this order.
 */
package com.ixneren.etextbook.loginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.model.LogInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
	@Rule
	public StubServer server = new StubServer();

	@After
	public void close() {
		App.close();
	}

	@Test
	public void loginOpeningAndLeavingABookLeaveTheirRows() {
		ReaderActivity reader = App.openBook("xiaoming", "123456", "1001");
		// Robolectric does not run onDestroy on finish(), so the destroy callback is driven by
		// hand; the expected third row is written only once the reader is torn down.
		reader.finish();
		new Instrumentation().callActivityOnDestroy(reader);

		List<String> rows = new ArrayList<>();
		for (LogInfo row : new DataBaseAdapter(reader, false).getLogInfosByNumber(-1)) {
			// Passing the time as the message shows the offending value when it does not match the
			// yyyy-MM-dd HH:mm:ss.SSS shape.
			assertTrue(row.getTime(), row.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
			// An empty field leaves two slashes in a row, as in the first expected row, which has
			// no book name.
			rows.add(String.join("/", row.getUserName(), row.getBookName(), row.getType(), row.getContent(), row.getMessage(), row.getAddition()));
		}
		assertEquals(List.of("xiaoming//系统/程序运行/登录阅读器/在线登录成功", "xiaoming/数学三年级第一学期/系统/打开课本/打开教材/数学三年级第一学期",
				"xiaoming/数学三年级第一学期/系统/打开课本/退出教材/"), rows);
	}
}
