/*
 * Static wrappers that pass a tag and message straight to Android's info and error logs.
 */
package com.ixneren.etextbook.utils;

import android.util.Log;

/**
 * 日志输出, through android.util.Log.
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
