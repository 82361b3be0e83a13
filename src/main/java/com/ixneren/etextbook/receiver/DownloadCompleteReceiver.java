/*
 * Handles the download-complete broadcast: looks up the download id it carries, and when that
 * download succeeded and its local file name ends with the update apk's name, opens the package
 * installer on that file. Other finished downloads are ignored.
 */
package com.ixneren.etextbook.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * 新版本下载完成: hands the finished SH_ETextbook.apk to the package installer.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	private static final String APK_NAME = "SH_ETextbook.apk";

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
		try {
			if (c.moveToFirst()
					&& c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				// Other downloads also fire this broadcast; only the update apk starts an install.
				if (uri != null && uri.endsWith(APK_NAME)) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.parse(uri), "application/vnd.android.package-archive");
					// Required because a receiver's context is not an activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				}
			}
		} finally {
			// Closes the cursor even when starting the installer throws.
			c.close();
		}
	}
}
