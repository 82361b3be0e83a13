// Stand-in for the Evernote Android client's com.evernote.client.android.AuthenticationResult (client not served): what a
// sign-in gave.
package com.evernote.client.android;

public class AuthenticationResult {
	private final boolean appLinkedNotebook;

	AuthenticationResult(boolean appLinkedNotebook) {
		this.appLinkedNotebook = appLinkedNotebook;
	}

	public boolean isAppLinkedNotebook() {
		return appLinkedNotebook;
	}
}
