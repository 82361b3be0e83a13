/*
 * Extracts a zip archive into a folder through one shared instance. Each entry becomes a directory
 * or a file under the destination, and file bytes are copied by ConstantUtil.copy.
 */
package com.ixneren.etextbook.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压缩 zip packages.
 */
public class ZipUtils {

	private static final ZipUtils instance = new ZipUtils();

	public static ZipUtils getInstance() {
		return instance;
	}

	/** Unpacks every entry of the zip under destDir, keeping the entries' folders. */
	public void unzip(String zipPath, String destDir) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An entry's folders may not have been listed before it, so the parent path is
				// created before the file is opened.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					ConstantUtil.copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
