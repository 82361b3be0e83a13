/*
 * Checks exercise storage in the user database. Synced exercise JSON is saved as a chapter,
 * section and class tree, and user answers feed the per-class statistics and the upload queue.
 */
package com.ixneren.etextbook;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.ixneren.etextbook.model.Chapter;
import com.ixneren.etextbook.model.StudResult;
import com.ixneren.etextbook.model.TextBookUserExercise;

import org.junit.Test;

import java.util.List;

public class ExerciseDbTest extends DbTestBase {

	/**
	 * The replace adds the same prefix to both objects: grade 3, term 1, course 'yw', one chapter,
	 * section and class, and one update time. Both exercises therefore land under a single class.
	 */
	private static final String EXERCISES = "[{exerciseCode:'E1',orderIndex:1,rightAnswer:'A'},{exerciseCode:'E2',orderIndex:2,rightAnswer:'C'}]"
			.replace("{", "{grade:3,term:1,courseCode:'yw',chapter:'第一章',section:'第一节',classIndex:'第一课',lastupdatetime:'2024-03-01',");

	private void answer(String code, String answer, int right, String time) {
		TextBookUserExercise e = new TextBookUserExercise();
		e.setSequenceNo(code + time);
		e.setUserCode("u1");
		e.setExerciseCode(code);
		e.setUserAnswer(answer);
		e.setIsAnswerRight(right);
		// The sequence number is the code followed by the time, so a row can later be addressed as
		// 'E1' plus its time string.
		e.setEndTime(time);
		e.setUpdateTime(time);
		e.setIsUpload(1);
		user.addTextBookUserExercise(e);
	}

	@Test
	public void syncedExercisesAreStoredOnceAsATree() {
		// Saving the same list twice should still give one chapter holding two exercises. The last
		// update time for course yw, grade 3 and term 1 comes from the saved rows.
		user.saveTextBookExercise(JSON.parseArray(EXERCISES));
		user.saveTextBookExercise(JSON.parseArray(EXERCISES));
		List<Chapter> chapters = user.getExerciseChapterList(3, 1, "yw");
		assertEquals(1, chapters.size());
		assertEquals("第一课", chapters.get(0).getsList().get(0).getcList().get(0).getName());
		assertEquals(2, chapters.get(0).getsList().get(0).getcList().get(0).geteList().size());
		assertEquals("2024-03-01", user.getLastUpdateT("yw", 3, 1));
	}

	@Test
	public void statisticsCountTheLatestAnswerOfEachExercise() {
		user.saveTextBookExercise(JSON.parseArray(EXERCISES));
		// E1 is answered twice. The right answer ends at 10:00:00.500 and is added first, while
		// the wrong one ends earlier. The later end time counts as latest, so the result is one
		// right, no errors and one unanswered exercise (E2), with 'A' as the latest answer.
		answer("E1", "A", 1, "2024-03-02 10:00:00.500");
		answer("E1", "B", 0, "2024-03-02 10:00:00.100");
		StudResult result = user.getStudResult("第一章", "第一节", "第一课", "u1", "yw", 3, 1);
		assertEquals(2, result.getTotalNum());
		assertEquals(1, result.getRightNum());
		assertEquals(0, result.getErrorNum());
		assertEquals(1, result.getNotAnswerNum());
		assertEquals("A", user.getLatestAnswerDtl("u1", "E1").getUserAnswer());

		// Both answer rows carry upload flag 1. Marking the row whose sequence number ends in .100
		// leaves one row in the query.
		assertEquals(2, user.getTextBookUserExercise("u1", "yw", 1).size());
		user.updateTextBookUserExerciseIsUpLoad("E12024-03-02 10:00:00.100");
		assertEquals(1, user.getTextBookUserExercise("u1", "yw", 1).size());
	}
}
