// Stand-in for the Evernote Android client's com.evernote.client.android.EvernoteSession (client not served; the sign-in
// service is not rebuilt): starts signed out; authenticate() starts EvernoteOAuthActivity, whose sign-in signs the session
// in and answers REQUEST_CODE_OAUTH with RESULT_OK. No OAuth, no network; the state is kept in the app's preferences.
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class EvernoteSession {
	public static final int REQUEST_CODE_OAUTH = 14390;
	private final Context context;

	public EvernoteSession(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean isLoggedIn() {
		return preferences(context).getBoolean("loggedIn", false);
	}

	public void authenticate(Activity activity) {
		activity.startActivityForResult(new Intent(activity, EvernoteOAuthActivity.class), REQUEST_CODE_OAUTH);
	}

	/** The stand-in signs in to the user's own account, never to a single app notebook; null while signed out. */
	public AuthenticationResult getAuthenticationResult() {
		return isLoggedIn() ? new AuthenticationResult(false) : null;
	}

	public ClientFactory getClientFactory() {
		return new ClientFactory(this, context);
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("evernote_session", Context.MODE_PRIVATE);
	}
}
