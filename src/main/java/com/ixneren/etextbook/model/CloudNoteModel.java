/*
 * Describes one shared cloud note and tracks its local download. JSONField setters map the server
 * keys noteId, bookId, caption, fileName, userName, timeCreated and downloadUrl; the other fields
 * hold client state. Two states live side by side: mState uses this class's constants for whether
 * the file is downloaded or deleted, while mDownloadState holds the xUtils handler state, starting
 * at WAITING. A note is identified by its note id together with its book id.
 */
package com.ixneren.etextbook.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

public class CloudNoteModel {

	/**
	 * Values for mState; a new model starts at STATE_UNDOWNLOAD.
	 */
	public static final int STATE_DOWNLOAD = 1; //下载完
	public static final int STATE_UNDOWNLOAD = 0;//未下载
	public static final int STATE_DELETE = 2;
	
	private int noteInfoNum;
	private String mBookId;
	
	private String mCloudNoteId;
	private String mCloudNoteName;// 文件名
	private String mCloudNoteFileName;// 云笔记文件名
	private String mCloudNoteAuthor;// 分享者
	private String mCloudNoteDate;// 分享日期
	private boolean mIsImported;// 是否导入
	private String mDownloadNotesUrl;
	private HttpHandler<File> mHandler;
	private int mState = STATE_UNDOWNLOAD;
	/**
	 * Separate from mState; it follows the xUtils transfer stages rather than this class's
	 * constants.
	 */
	private HttpHandler.State mDownloadState = HttpHandler.State.WAITING;
	private long mProgress;
	private long mFileSize;
	private int shareType = 1;// 不区分分享类型，现在默认使用1

	public int getNoteInfoNum() {
		return noteInfoNum;
	}

	public void setNoteInfoNum(int noteInfoNum) {
		this.noteInfoNum = noteInfoNum;
	}

	public String getBookId() {
		return mBookId;
	}

	@JSONField(name = "bookId")
	public void setBookId(String bookId) {
		this.mBookId = bookId;
	}

	public String getCloudNoteId() {
		return mCloudNoteId;
	}

	@JSONField(name = "noteId")
	public void setCloudNoteId(String noteId) {
		this.mCloudNoteId = noteId;
	}

	public String getCloudNoteName() {
		return mCloudNoteName;
	}

	/**
	 * The JSON key caption fills the note name.
	 */
	@JSONField(name = "caption")
	public void setCloudNoteName(String cloudNoteName) {
		this.mCloudNoteName = cloudNoteName;
	}

	public String getCloudNoteFileName() {
		return mCloudNoteFileName;
	}

	@JSONField(name = "fileName")
	public void setCloudNoteFileName(String cloudNoteFileName) {
		this.mCloudNoteFileName = cloudNoteFileName;
	}

	public String getCloudNoteAuthor() {
		return mCloudNoteAuthor;
	}

	@JSONField(name = "userName")
	public void setCloudNoteAuthor(String userName) {
		this.mCloudNoteAuthor = userName;
	}

	public String getCloudNoteDate() {
		return mCloudNoteDate;
	}

	@JSONField(name = "timeCreated")
	public void setCloudNoteDate(String cloudNoteDate) {
		this.mCloudNoteDate = cloudNoteDate;
	}

	public boolean isImported() {
		return mIsImported;
	}

	public void setIsImported(boolean isImported) {
		this.mIsImported = isImported;
	}

	public String getDownloadNotesUrl() {
		return mDownloadNotesUrl;
	}

	@JSONField(name = "downloadUrl")
	public void setDownloadNotesUrl(String mDownloadNotesUrl) {
		this.mDownloadNotesUrl = mDownloadNotesUrl;
	}

	public HttpHandler<File> getHandler() {
		return mHandler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.mHandler = handler;
	}

	public int getState() {
		return mState;
	}

	public void setState(int mState) {
		this.mState = mState;
	}

	public HttpHandler.State getDownloadState() {
		return mDownloadState;
	}

	public void setDownloadState(HttpHandler.State mDownloadState) {
		this.mDownloadState = mDownloadState;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long mCloudNoteSize) {
		this.mFileSize = mCloudNoteSize;
	}

	public long getProgress() {
		return mProgress;
	}

	public void setProgress(long progress) {
		this.mProgress = progress;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	/**
	 * Multiplies the two id hashes. Both ids must be non-null, or this throws
	 * NullPointerException, so set them before putting the model in a hash collection.
	 */
	@Override
	public int hashCode() {
		return mCloudNoteId.hashCode() * mBookId.hashCode();
	}

	/**
	 * Casts without a type check, so the argument must be a CloudNoteModel with non-null ids.
	 * Another type throws ClassCastException, and null leads to a NullPointerException. Both the
	 * note id and the book id must match.
	 */
	@Override
	public boolean equals(Object o) {

		CloudNoteModel s = (CloudNoteModel) o;
		return mCloudNoteId.equals(s.mCloudNoteId)
				&& mBookId.equals(s.mBookId);
	}
}
