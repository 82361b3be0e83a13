// Stand-in for the Evernote Android client's com.evernote.client.android.AsyncNoteStoreClient (client not served): the
// account's note store is the folder files/evernote/<note guid>/ of the app, holding note.enml and each resource under
// its body hash in hex (the name its en-media tag gives). The answer comes on the main thread.
package com.evernote.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class AsyncNoteStoreClient {
	private final Context context;

	AsyncNoteStoreClient(Context context) {
		this.context = context;
	}

	public void createNote(final Note note, final OnClientCallback<Note> callback) {
		Exception failure = null;
		try {
			note.setGuid(UUID.randomUUID().toString());
			note.setCreated(System.currentTimeMillis());
			note.setUpdated(note.getCreated());
			File dir = new File(context.getFilesDir(), "evernote/" + note.getGuid());
			if (!dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			write(new File(dir, "note.enml"), null, note.getContent().getBytes("UTF-8"));
			if (note.getResources() != null) {
				for (Resource resource : note.getResources()) {
					Data data = resource.getData();
					write(new File(dir, EvernoteUtil.hex(data.getBodyHash())),
							data instanceof FileData ? ((FileData) data).getFile() : null, data.getBody());
				}
			}
		} catch (IOException e) {
			failure = e;
		}
		final Exception exception = failure;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (exception == null) {
					callback.onSuccess(note);
				} else {
					callback.onException(exception);
				}
			}
		});
	}

	private static void write(File target, File source, byte[] body) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			if (source == null) {
				out.write(body);
				return;
			}
			InputStream in = new FileInputStream(source);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} finally {
			out.close();
		}
	}
}
