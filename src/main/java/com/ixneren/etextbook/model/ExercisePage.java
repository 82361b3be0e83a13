/*
 * Maps one exercise of one book to a range of textbook pages. fastjson fills it through the
 * setters, so each key in the answer must match a property name here.
 */
package com.ixneren.etextbook.model;

/**
 * 练习对应的教材页码 (table exercise_page), bound by fastjson from the page-range answer.
 */
public class ExercisePage {
	private int id;
	private String bookId;
	private String exerciseCode;
	/**
	 * Both page numbers are 0 when the answer leaves them out.
	 */
	private int startPage;
	private int endPage;
	/**
	 * Kept as the text it arrives in, not parsed.
	 */
	private String lastUpdateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getExerciseCode() {
		return exerciseCode;
	}

	public void setExerciseCode(String exerciseCode) {
		this.exerciseCode = exerciseCode;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public int getEndPage() {
		return endPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
