package com.ixneren.etextbook.mupdf;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixneren.etextbook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders and files of the storage, starting at its root. A folder opens; a file is
 * returned as the result, its Uri being the plain path with no scheme.
 */
public class ChoosePDFActivity extends ListActivity {
	private final List<File> mEntries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(Environment.getExternalStorageDirectory());
	}

	/** Folders first, then files, each by name; the parent folder heads the list. */
	private void show(File dir) {
		setTitle(dir.getPath());
		File[] files = dir.listFiles();
		List<File> dirs = new ArrayList<File>();
		List<File> plain = new ArrayList<File>();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files)
				if (!f.isHidden())
					(f.isDirectory() ? dirs : plain).add(f);
		}
		mEntries.clear();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			mEntries.add(dir.getParentFile());
			names.add(getString(R.string.parent_directory));
		}
		for (File f : dirs) {
			mEntries.add(f);
			names.add(f.getName() + "/");
		}
		for (File f : plain) {
			mEntries.add(f);
			names.add(f.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = mEntries.get(position);
		if (f.isDirectory()) {
			show(f);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.parse(f.getAbsolutePath())));
			finish();
		}
	}
}
