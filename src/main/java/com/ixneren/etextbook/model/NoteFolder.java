/*
 * A note folder: its id, name, times, the book it belongs to, a note count, a selection flag and
 * the notes themselves. noteNum is stored apart from noteInfos, so the two agree only if the
 * caller keeps them in step.
 */
package com.ixneren.etextbook.model;

import java.util.List;

/**
 * 笔记文件夹 (table NoteFolder); noteInfos holds the notes filed in it.
 */
public class NoteFolder {
	private int id;
	private String folderName;
	private String createTime;
	private String bookId;
	private String updateTime;
	private int noteNum;
	private boolean isSelected;
	/**
	 * Null until set. Unlike the exercise tree lists, it is not created here.
	 */
	private List<NoteInfo> noteInfos;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFodlerName() {
		return folderName;
	}

	public void setFodlerName(String folderName) {
		this.folderName = folderName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getUpdateTiem() {
		return updateTime;
	}

	public void setUpdateTiem(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getNoteNum() {
		return noteNum;
	}

	public void setNoteNum(int noteNum) {
		this.noteNum = noteNum;
	}

	/**
	 * Gives the bean property the name isSelected. It is false until set.
	 */
	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public List<NoteInfo> getNoteInfos() {
		return noteInfos;
	}

	public void setNoteInfos(List<NoteInfo> noteInfos) {
		this.noteInfos = noteInfos;
	}
}
