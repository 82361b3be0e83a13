// Stand-in for the Evernote Android client's com.evernote.client.android.OnClientCallback (client not served): the answer
// of an asynchronous call, on the main thread.
package com.evernote.client.android;

public interface OnClientCallback<T> {
	void onSuccess(T data);

	void onException(Exception exception);
}
