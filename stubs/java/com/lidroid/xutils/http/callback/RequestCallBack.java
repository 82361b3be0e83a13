/*
 * Stand-in for xUtils 2's RequestCallBack (com.lidroid.xutils, served by no registry): what a request
 * reports, always on the main looper: onStart, onLoading (download or upload progress), then
 * onSuccess or onFailure, or onCancelled when it is cancelled. The user tag rides along.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	private Object userTag;

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public void onCancelled() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}
}
