/*
 * One user's answer to one exercise. It records who answered, both answers, whether it was right,
 * timing, and the upload and source flags. Each value is stored as set, so isAnswerRight and
 * usedTime are not worked out here from the answers or the times.
 */
package com.ixneren.etextbook.model;

/**
 * 用户的一次答题 (table textbook_user_exercise); isUpload 1 means not yet uploaded.
 */
public class TextBookUserExercise {
	/**
	 * Text, not a number.
	 */
	private String sequenceNo;
	private String schoolCode;
	private String userCode;
	private String userName;
	private String exerciseCode;
	private String exerciseName;
	private String userAnswer;
	private String rightAnswer;
	/**
	 * An int that reads 0 until set. The caller decides its values.
	 */
	private int isAnswerRight;
	private String startTime;
	private String endTime;
	/**
	 * Stored apart from startTime and endTime, which are text, so changing one does not update the
	 * other.
	 */
	private int usedTime;
	private String createTime;
	private String updateTime;
	/**
	 * Java starts it at 0, so a record built without setIsUpload(1) does not count as not yet
	 * uploaded.
	 */
	private int isUpload;
	/**
	 * A stored value that is 0 until set. LogInfo.getSource, by contrast, always returns 2.
	 */
	private int source;

	public String getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(String sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getExerciseCode() {
		return exerciseCode;
	}

	public void setExerciseCode(String exerciseCode) {
		this.exerciseCode = exerciseCode;
	}

	public String getExerciseName() {
		return exerciseName;
	}

	public void setExerciseName(String exerciseName) {
		this.exerciseName = exerciseName;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public int getIsAnswerRight() {
		return isAnswerRight;
	}

	public void setIsAnswerRight(int isAnswerRight) {
		this.isAnswerRight = isAnswerRight;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(int usedTime) {
		this.usedTime = usedTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
