// Stand-in for the Evernote Android client's com.evernote.client.android.EvernoteOAuthActivity (client not served; the
// sign-in service is not rebuilt): one sign-in button that signs the session in and returns RESULT_OK; back cancels.
package com.evernote.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class EvernoteOAuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button signIn = new Button(this);
		signIn.setText("登录印象笔记");
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EvernoteSession.preferences(EvernoteOAuthActivity.this).edit().putBoolean("loggedIn", true).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(signIn);
	}
}
