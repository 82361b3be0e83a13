// Stand-in for the Evernote Android client's com.evernote.client.conn.mobile.FileData (client not served): a resource's
// data whose body stays in a file.
package com.evernote.client.conn.mobile;

import com.evernote.edam.type.Data;

import java.io.File;

public class FileData extends Data {
	private final File file;

	public FileData(byte[] bodyHash, File file) {
		this.file = file;
		setBodyHash(bodyHash);
		setSize((int) file.length());
	}

	public File getFile() {
		return file;
	}
}
