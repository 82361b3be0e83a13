/*
 * Fills the log table with 50 page-turn entries, lets the service's scheduled upload run while the
 * stub server refuses logs, then starts the service again with logs accepted. It checks that
 * afterwards the table is empty and the server holds one entry per stored row, in stored order,
 * each built from the row's fields plus source 2 and dVersion v1.0.
 */
package com.ixneren.etextbook.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.activity.MyBookActivity;
import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.LogInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
	@Rule
	public StubServer server = new StubServer();

	@After
	public void close() {
		App.close();
	}

	@Test
	public void theScheduledUploadSendsTheUnsentRowsAndSendsRefusedOnesNextTime() {
		MyBookActivity shelf = App.login("xiaoming", "123456");
		for (int page = 1; page <= 50; page++) {
			LogManager.addLogByOperation(shelf, "语文三年级上册", LogData.LogType.LOG_TYPE_TURN_NOTE, LogData.LogContent.CONTENT_PEGE_TURN, "翻页", String.valueOf(page));
		}
		DataBaseAdapter db = new DataBaseAdapter(shelf, false);
		// Snapshot of the stored rows before any upload, used at the end to build the expected
		// JSON.
		List<LogInfo> rows = db.getLogInfosByNumber(-1);

		server.server.refuseLogs(true);
		ServiceController<DownloadService> service = App.runService(shelf);
		// Advancing the main looper five minutes lets the upload scheduled on start run; exactly
		// one refused batch is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		App.waitFor(() -> server.server.refusedLogBatches() == 1);

		server.server.refuseLogs(false);
		// startCommand(0, 2) delivers a second start to the same service; the following idle and
		// wait expect an accepted upload to empty the table.
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		App.waitFor(() -> db.getLogInfosByNumber(-1).isEmpty());
		List<JSONObject> sent = server.server.logs();
		// The server must hold as many sent entries as the snapshot had rows, and the i-th sent
		// entry must match the i-th row.
		assertEquals(rows.size(), sent.size());
		for (int i = 0; i < rows.size(); i++) {
			LogInfo row = rows.get(i);
			// pageIndex and upload are removed from each sent entry before comparing, so only the
			// row's seven fields plus source and dVersion have to match.
			assertEquals(new JSONObject(true).fluentPut("userName", row.getUserName()).fluentPut("bookName", row.getBookName())
					.fluentPut("type", row.getType()).fluentPut("time", row.getTime()).fluentPut("content", row.getContent())
					.fluentPut("message", row.getMessage()).fluentPut("addition", row.getAddition()).fluentPut("source", 2)
					.fluentPut("dVersion", "v1.0"), new JSONObject(sent.get(i)).fluentRemove("pageIndex").fluentRemove("upload"));
		}
	}
}
