/*
 * One operation log entry held as plain fields with getters and setters. getSource and getdVersion
 * have no field behind them. A getter-based serializer writes them next to the stored values, but
 * reading a row back has nowhere to put them.
 */
package com.ixneren.etextbook.model;

import com.ixneren.etextbook.activity.MyApplication;

/**
 * 操作日志 (table LogInfo). source and dVersion are not stored; the upload takes them
 * from this client.
 */
public class LogInfo {
	private int id;
	private String userName;
	private String bookName;
	private String type;
	private String time;
	private String content;
	private String message;
	/**
	 * 0 until set, the same as an unset int.
	 */
	private int pageIndex;
	/**
	 * Kept as text and not parsed here.
	 */
	private String coord;
	private String addition;
	private String additionType;
	/**
	 * An int flag that defaults to 0. Nothing in this class changes it.
	 */
	private int upload;
	private String status;

	/** 来源: 2 = this Android client, as in its exercise uploads. */
	public int getSource() {
		return 2;
	}

	/**
	 * Read from MyApplication.VERSION_NAME on each call, so an entry reports the client running
	 * now, not the one that wrote it.
	 */
	public String getdVersion() {
		return MyApplication.VERSION_NAME;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getCoord() {
		return coord;
	}

	public void setCoord(String coord) {
		this.coord = coord;
	}

	public String getAddition() {
		return addition;
	}

	public void setAddition(String addition) {
		this.addition = addition;
	}

	public String getAdditionType() {
		return additionType;
	}

	public void setAdditionType(String additionType) {
		this.additionType = additionType;
	}

	public int getUpload() {
		return upload;
	}

	public void setUpload(int upload) {
		this.upload = upload;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
