/*
 * Holds the sync state of the exercises for one course, grade and term, with the time of the last
 * update and the book they belong to. It has only getters and setters, with no checks.
 */
package com.ixneren.etextbook.model;

/**
 * 练习同步状态 of a course, grade and term (table exercise_state); state takes HttpHandler.State
 * values.
 */
public class ExerciseState {
	private String courseCode;
	private int grade;
	private int term;
	/**
	 * An int field, so it reads 0 until setState is called.
	 */
	private int state;
	private String lastUpdateTime;
	private String bookId;

	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
