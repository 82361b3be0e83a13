/*
 * Lazily builds one shared BitmapUtils on the first call and returns that same instance
 * afterwards; the context and path of later calls are ignored.
 */
package com.ixneren.etextbook.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	public static BitmapUtils getBitmapUtils(Context context,String path) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context,path);
		}
		return bitmapUtils;
	}

}
