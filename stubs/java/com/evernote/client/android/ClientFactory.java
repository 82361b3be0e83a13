// Stand-in for the Evernote Android client's com.evernote.client.android.ClientFactory (client not served): makes the
// clients of a signed-in session.
package com.evernote.client.android;

import android.content.Context;

import com.evernote.thrift.transport.TTransportException;

public class ClientFactory {
	private final EvernoteSession session;
	private final Context context;

	ClientFactory(EvernoteSession session, Context context) {
		this.session = session;
		this.context = context;
	}

	public AsyncNoteStoreClient createNoteStoreClient() throws TTransportException {
		if (!session.isLoggedIn()) {
			throw new TTransportException(TTransportException.NOT_OPEN, "not signed in");
		}
		return new AsyncNoteStoreClient(context);
	}
}
