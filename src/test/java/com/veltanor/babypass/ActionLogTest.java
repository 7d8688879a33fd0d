/*
 * Adds two action records through ActionLogOperator and checks the text built for posting and the
 * order the records load in. It then checks that deleteAll empties the log. It runs on AppTest's
 * Robolectric setup.
 */
package com.veltanor.babypass;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.veltanor.babypass.dto.AccountActionLogDTO;
import com.veltanor.babypass.util.ActionLogOperator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

/** The local action log and the text posted from it. */
public class ActionLogTest extends AppTest {

	@Test
	public void recordsArePostedInOrderThenCleared() {
		Context app = RuntimeEnvironment.getApplication();
		ActionLogOperator.add(app, log(12, 3, 45, 1));
		ActionLogOperator.add(app, log(13, 1, 7, 2));
		// Records appear in insertion order joined by '|', each one as
		// accountId,actionType,contentId and the day of addTime.
		assertEquals("12,3,45,2024-05-01|13,1,7,2024-05-02", ActionLogOperator.getPostData(app));
		assertEquals(13, ActionLogOperator.load(app).get(1).getAccountId());
		ActionLogOperator.deleteAll(app);
		// With no records, the post text is empty, not null.
		assertEquals("", ActionLogOperator.getPostData(app));
	}

	private static AccountActionLogDTO log(int account, int type, int content, int day) {
		AccountActionLogDTO dto = new AccountActionLogDTO();
		dto.setAccountId(account);
		dto.setActionType(type);
		dto.setContentId(content);
		// Calendar months are zero-based, so 4 is the fifth month, the "-05-" in the expected
		// text.
		dto.setAddTime(new GregorianCalendar(2024, 4, day, 23, 30).getTime());
		return dto;
	}
}
