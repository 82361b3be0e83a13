/*
 * Tests the common database's log upload queue and its stored user record. Log rows are handed out
 * in batches until they are marked, and a user stored twice keeps one record.
 */
package com.ixneren.etextbook;

import static org.junit.Assert.assertEquals;

import com.ixneren.etextbook.model.LogInfo;
import com.ixneren.etextbook.model.TextBookUser;

import org.junit.Test;

import java.util.List;

public class LogAndUserDbTest extends DbTestBase {

	@Test
	public void logRowsAreHandedOutUntilMarkedUploaded() {
		for (int i = 0; i < 3; i++) {
			LogInfo log = new LogInfo();
			log.setType("阅读");
			log.setTime("2024-03-01 10:00:0" + i);
			log.setContent("打开课本");
			log.setAdditionType("page");
			common.addLogInfo(log);
		}
		// Asking for two of the three rows returns two. After those are marked, only one row
		// remains even when fifty are requested.
		List<LogInfo> batch = common.getLogInfosByNumber(2);
		assertEquals(2, batch.size());
		assertEquals("page", batch.get(0).getAdditionType());
		common.updateLogState(batch);
		assertEquals(1, common.getLogInfosByNumber(50).size());
	}

	@Test
	public void storedUserIsReplacedAtTheNextLogin() {
		TextBookUser u = new TextBookUser();
		u.setUserId("u1");
		u.setUsername("zhang");
		u.setRealName("张三");
		u.setType(2);
		common.updateTextBookUser(u);
		u.setRealName("张小三");
		// A second update of the same user replaces the stored row rather than adding one. The
		// lookup by username then returns the new real name and the type 2.
		common.updateTextBookUser(u);
		TextBookUser stored = common.getTextBookUser("zhang");
		assertEquals("张小三", stored.getRealName());
		assertEquals(2, stored.getType());
	}
}
