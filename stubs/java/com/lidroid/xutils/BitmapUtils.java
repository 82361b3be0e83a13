/*
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils, served by no registry): loads an image URL
 * into an ImageView, keeping each image as a file in the given disk cache folder, named by the MD5 of
 * its URL. A view shows only the image it asked for last.
 */
package com.lidroid.xutils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class BitmapUtils {
	private final File cacheDir;
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private Bitmap.Config config = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context, String diskCachePath) {
		cacheDir = new File(diskCachePath);
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		this.config = config;
		return this;
	}

	public void display(final ImageView view, final String url) {
		wanted.put(view, url);
		final File file = new File(cacheDir, md5(url));
		if (file.exists()) {
			show(view, url, file);
			return;
		}
		final File part = new File(cacheDir, file.getName() + ".part");
		new HttpUtils().download(url, part.getPath(), false, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (part.renameTo(file)) {
					show(view, url, file);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				part.delete();
			}
		});
	}

	private void show(ImageView view, String url, File file) {
		if (url.equals(wanted.get(view))) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			view.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
		}
	}

	private static String md5(String url) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
