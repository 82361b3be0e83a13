/*
 * Tallies one class's answers as total, right, wrong and unanswered counts, plus the answer
 * records. The counts are set apart from eList, so nothing here keeps them equal to its size or
 * adding up to the total.
 */
package com.ixneren.etextbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个课时的做题统计; eList holds one entry per exercise of the class.
 */
public class StudResult {
	private int totalNum;
	private int rightNum;
	private int errorNum;
	private int notAnswerNum;
	/**
	 * Starts empty and is filled by adding to the list geteList returns.
	 */
	private List<TextBookUserExercise> eList = new ArrayList<TextBookUserExercise>();

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}

	public int getNotAnswerNum() {
		return notAnswerNum;
	}

	public void setNotAnswerNum(int notAnswerNum) {
		this.notAnswerNum = notAnswerNum;
	}

	public List<TextBookUserExercise> geteList() {
		return eList;
	}
}
