/*
 * Base for screens that export notes to Evernote. onCreate opens the session, and
 * createNoteInAppLinkedNotebook puts up the progress dialog before it sends the note. On a
 * transport error it removes the dialog itself and hands the error to the callback. Otherwise the
 * dialog stays up until something calls removeDialog(DIALOG_PROGRESS).
 */
package com.ixneren.etextbook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Note;
import com.evernote.thrift.transport.TTransportException;
import com.ixneren.etextbook.R;

/**
 * 印象笔记导出的父类：持有 mEvernoteSession，创建导出时的进度框 101。
 */
public class EvernoteParentActivity extends Activity {

	protected static final int DIALOG_PROGRESS = 101;

	protected EvernoteSession mEvernoteSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate so the session exists before any export call.
		mEvernoteSession = new EvernoteSession(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_PROGRESS) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.export_loading));
			dialog.setIndeterminate(true);
			// The back key cannot dismiss the dialog while the note is being sent.
			dialog.setCancelable(false);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Creates the note in the notebook the app is linked to: the signed-in session's own note store.
	 */
	protected void createNoteInAppLinkedNotebook(Note note, OnClientCallback<Note> callback) {
		showDialog(DIALOG_PROGRESS);
		try {
			mEvernoteSession.getClientFactory().createNoteStoreClient().createNote(note, callback);
		} catch (TTransportException e) {
			// The dialog goes first, so the callback runs with it already gone.
			removeDialog(DIALOG_PROGRESS);
			callback.onException(e);
		}
	}
}
