/*
 * Activity that only shows the mupdf layout and keeps no state.
 */
package com.ixneren.etextbook.mupdf;

import android.app.Activity;
import android.os.Bundle;

import com.ixneren.etextbook.R;

public class MyMuPdf extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mupdf);
	}
}
