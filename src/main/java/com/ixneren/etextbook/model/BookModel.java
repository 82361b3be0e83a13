/*
 * Holds one textbook's catalog data together with its download and local-file state in a single
 * mutable bean. Setters marked with JSONField take their values from the server's keys caption,
 * publishDate, zipHttpUrl, FileSize, bookId, coverUrl, subjectId and showOrder. The app sets the
 * remaining fields itself: local paths, the thumbnail, progress, and the xUtils handler and
 * callback. Identity rests only on the book id, so collections treat two instances with the same
 * id as the same book.
 */
package com.ixneren.etextbook.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

public class BookModel {
	private Bitmap mBookThumb;
	private String mBookName;
	private String mTime;
	private String mBookId;
	private String mCoverUrl;
	private String mBookCoverPath;
	private String mBookTextPath;
	private boolean mIsHasSupportResource;// 表示是否有对应的资源文件在服务器端
	private String mDownloadUrl;

	private String coverDigest;
	private String fileDigest;

	/**
	 * Filled from the JSON key subjectId.
	 */
	private String courseCode;

	/**
	 * This list is kept apart from the single mCatalogId below; setCatalogIds and setCatalogId
	 * each change only their own field.
	 */
	public List<Integer> getCatalogIds() {
		return catalogIds;
	}

	public void setCatalogIds(List<Integer> catalogIds) {
		this.catalogIds = catalogIds;
	}

	private List<Integer> catalogIds;

	/**
	 * xUtils callback for the file download; it is held here with mHandler.
	 */
	private RequestCallBack<File> mCallBack;

	public int getOrderNo() {
		return orderNo;
	}

	/**
	 * The JSON key showOrder fills orderNo.
	 */
	@JSONField(name = "showOrder")
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	private int orderNo;// 图书顺序

	public String getGradeTerm() {
		return gradeTerm;
	}

	public void setGradeTerm(String gradeTerm) {
		this.gradeTerm = gradeTerm;
	}

	private String gradeTerm;// 学期

	private long mCatalogId;

	public long getCatalogId() {
		return mCatalogId;
	}

	public void setCatalogId(long mCatalogId) {
		this.mCatalogId = mCatalogId;
	}

	private int mId;
	private int mBookType;// 表示是什么图书类型
	private int mRecentNo;// 该附域标识是否读过、易读和易读的先后
	private int mNoteNumber;// 笔记的个数统计
	/**
	 * Starts at 1 unless a setter changes it.
	 */
	private int mExist = 1;// 表示该图书是否存在

	/**
	 * Starts at 6 unless a setter changes it.
	 */
	private int mState = 6;// 表示图书状态

	public BookModel() {

	}

	public Bitmap getBookThumb() {
		return mBookThumb;
	}

	public void setBookThumb(Bitmap mBookThumb) {
		this.mBookThumb = mBookThumb;
	}

	public String getBookName() {
		return mBookName;
	}

	/**
	 * The JSON key caption fills the book name.
	 */
	@JSONField(name = "caption")
	public void setBookName(String mBookName) {
		this.mBookName = mBookName;
	}

	public String getTime() {
		return mTime;
	}

	/**
	 * The JSON key publishDate fills mTime.
	 */
	@JSONField(name = "publishDate")
	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	/**
	 * Returns mBookTextPath, the same value as getBookTextPath.
	 */
	public String getBookFilePath() {
		return mBookTextPath;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	@JSONField(name = "zipHttpUrl")
	public void setDownloadUrl(String mDownloadUrl) {
		this.mDownloadUrl = mDownloadUrl;
	}

	/**
	 * Download bookkeeping: bytes received, total size, the xUtils resume and rename options, and
	 * the running handler.
	 */
	private long mProgress;
	private long mFileLength;
	private boolean mAutoResume;
	private boolean mAutoRename;
	private HttpHandler<File> mHandler;
	/**
	 * Starts true, so a new model counts as unpacked until setDecompressed(false) is called.
	 */
	private boolean isDecompressed = true;

	public boolean isDecompressed() {
		return isDecompressed;
	}

	public void setDecompressed(boolean unZip) {
		this.isDecompressed = unZip;
	}

	public long getProgress() {
		return mProgress;
	}

	public void setProgress(long progress) {
		this.mProgress = progress;
	}

	public long getFileLength() {
		return mFileLength;
	}

	/**
	 * The JSON key FileSize, with a capital F, fills the file length.
	 */
	@JSONField(name = "FileSize")
	public void setFileLength(long fileLength) {
		this.mFileLength = fileLength;
	}

	public boolean isAutoResume() {
		return mAutoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.mAutoResume = autoResume;
	}

	public boolean isAutoRename() {
		return mAutoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.mAutoRename = autoRename;
	}

	public HttpHandler<File> getHandler() {
		return mHandler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.mHandler = handler;
	}

	public int getBookType() {
		return mBookType;
	}

	public void setBookType(int mBookType) {
		this.mBookType = mBookType;
	}

	public int getRecentNo() {
		return mRecentNo;
	}

	public void setRecentNo(int mRecentNo) {
		this.mRecentNo = mRecentNo;
	}

	public int getNoteNumber() {
		return mNoteNumber;
	}

	public void setNoteNumber(int mNoteNumber) {
		this.mNoteNumber = mNoteNumber;
	}

	public int getExist() {
		return mExist;
	}

	public void setExist(int mExist) {
		this.mExist = mExist;
	}

	public String getBookId() {
		return mBookId;
	}

	@JSONField(name = "bookId")
	public void setBookId(String mBookId) {
		this.mBookId = mBookId;
	}

	public int getState() {
		return mState;
	}

	public void setState(int mState) {
		this.mState = mState;
	}

	public boolean isHasSupportResource() {
		return mIsHasSupportResource;
	}

	public void setIsHasSupportResource(boolean mIsHasSupportResource) {
		this.mIsHasSupportResource = mIsHasSupportResource;
	}

	public String getCoverUrl() {
		return mCoverUrl;
	}

	@JSONField(name = "coverUrl")
	public void setCoverUrl(String mCoverUrl) {
		this.mCoverUrl = mCoverUrl;
	}

	public String getBookCoverPath() {
		return mBookCoverPath;
	}

	public void setBookCoverPath(String mBookCoverPath) {
		this.mBookCoverPath = mBookCoverPath;
	}

	public String getBookTextPath() {
		return mBookTextPath;
	}

	public void setBookTextPath(String mBookTextPath) {
		this.mBookTextPath = mBookTextPath;
	}

	/**
	 * Two models are equal when their book ids match (or both are unset); every other field is ignored.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o != null && o instanceof BookModel) {
			// A null id compares equal only to another null id; a non-null id is compared with
			// String.equals.
			isEquals = mBookId == null ? ((BookModel) o).getBookId() == null : mBookId.equals(((BookModel) o).getBookId());
		}

		return isEquals;
	}

	@Override
	public int hashCode() {
		// Uses the same field as equals, so equal models share a hash code; a null id hashes to 0.
		return mBookId == null ? 0 : mBookId.hashCode();
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getCourseCode() {
		return courseCode;
	}

	/**
	 * The JSON key subjectId fills courseCode.
	 */
	@JSONField(name = "subjectId")
	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public String getFileDigest() {
		return fileDigest;
	}

	public void setFileDigest(String fileDigest) {
		this.fileDigest = fileDigest;
	}

	public String getCoverDigest() {
		return coverDigest;
	}

	public void setCoverDigest(String coverDigest) {
		this.coverDigest = coverDigest;
	}

	public RequestCallBack<File> getCallBack() {
		return mCallBack;
	}

	public void setCallBack(RequestCallBack<File> callBack) {
		this.mCallBack = callBack;
	}

}
