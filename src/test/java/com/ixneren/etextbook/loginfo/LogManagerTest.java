package com.ixneren.etextbook.loginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.model.LogInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	public void aLoginLeavesItsRow() {
		App.login("xiaoming", "123456");
		List<LogInfo> rows = new DataBaseAdapter(RuntimeEnvironment.getApplication(), false).getLogInfosByNumber(-1);
		assertEquals(1, rows.size());
		LogInfo row = rows.get(0);
		assertEquals("xiaoming", row.getUserName());
		assertEquals("", row.getBookName());
		assertEquals("系统", row.getType());
		assertEquals("程序运行", row.getContent());
		assertEquals("登录阅读器", row.getMessage());
		assertEquals("在线登录成功", row.getAddition());
		assertTrue(row.getTime(), row.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
	}
}
