/*
 * Turns download events into Handler messages for the handler given at construction or through
 * setHandler. Each message carries one of the constants 103 to 110 in what and the caller's object
 * in obj. For most events arg1 holds the XmlType ordinal. The progress event puts the progress
 * value in arg1 instead, and the fail event adds the error in arg2. The receiver decodes arg1 by
 * ordinal, so reordering XmlType changes what existing messages mean.
 */
package com.ixneren.etextbook;

import android.os.Handler;
import android.os.Message;

public class XmlDownloadListener {

	private Handler mHandler;

	public static final int DOWNLOAD_BEGIN = 103;
	public static final int DOWNLOADING = 104;
	public static final int DOWNLOAD_PAUSE = 105;
	public static final int DOWNLOAD_STOP = 106;
	public static final int DOWNLOAD_COMPLETE = 107;
	public static final int DOWNLOAD_FAIL = 108;
	public static final int DOWNLOAD_FILE_NOT_EXIST = 109;
	public static final int PROGRESS_UPDATE = 110;

	public void onDownloadBegin(XmlType xmlType, Object object) {
		// Message.obtain takes a message from the shared pool, and the handler's thread receives
		// it after sendMessage.
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_BEGIN;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}

	public void onDownloading(XmlType xmlType, Object object) {
		Message msg = Message.obtain();
		msg.what = DOWNLOADING;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}

	/**
	 * arg1 carries the progress value here, not an XmlType ordinal, so the receiver must check
	 * what before reading arg1.
	 */
	public void onProgressUpdate(int progress, Object object) {
		Message msg = Message.obtain();
		msg.what = PROGRESS_UPDATE;
		msg.obj = object;
		msg.arg1 = progress;
		mHandler.sendMessage(msg);
	}

	public void onDownloadFail(XmlType xmlType, Object object,int error) {
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_FAIL;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		msg.arg2 = error;
		mHandler.sendMessage(msg);
	}
	
	public void onDownloadFileNotExist(XmlType xmlType, Object object) {
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_FILE_NOT_EXIST;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}

	public void onDownloadPause(XmlType xmlType, Object object) {
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_PAUSE;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}

	public void onDownloadStop(XmlType xmlType, Object object) {
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_STOP;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}

	public void onDownloadComplete(XmlType xmlType, Object object) {
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_COMPLETE;
		msg.arg1 = xmlType.ordinal();
		msg.obj = object;
		mHandler.sendMessage(msg);
	}

	public XmlDownloadListener(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Replaces the handler, which redirects every later event.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Sends a message whose what field is 0 and whose obj holds the string.
	 */
	public void test(String str) {
		Message msg = Message.obtain();
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

}
