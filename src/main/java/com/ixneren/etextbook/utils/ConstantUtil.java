/*
 * Static helpers shared across the app. Every storage path is built from getPublicStorageDir():
 * books, covers, per-user data, cloud notes and temp files. All preferences go through one private
 * file. The two MD5 helpers share toHex, and the zip and asset copiers share copy(), which never
 * closes its streams; the callers close them. The exercise page paths are fixed when the class
 * loads.
 */
package com.ixneren.etextbook.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.ixneren.etextbook.model.NoteInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 公共方法: preferences, storage folders, digests, device and screen helpers.
 */
public class ConstantUtil {

	/**
	 * get and save both use this one file, so every key shares one namespace.
	 */
	private static final String PREFS_NAME = "etextbook";

	/** 学生/教师练习页面, unpacked from exercise.zip by MyBookActivity. */
	public static final String EXERCISE_STUDENT = "file://" + getPublicStorageDir() + "resources/exercise/student.html";
	public static final String EXERCISE_TEACHTER = "file://" + getPublicStorageDir() + "resources/exercise/teacher.html";

	/** Returns "" when the key was never saved. */
	public static String getPreferences(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePreferences(Context context, HashMap<String, String> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// commit() writes all the keys in one synchronous step.
		editor.commit();
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// The 16-byte digest becomes 32 hex characters.
		return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	/** Lower-case hex MD5 of the file, or null when it cannot be read. */
	public static String getFileMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				// Reads in 8 KB chunks so a large file is never held in memory whole.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a missing file included, ends here, so callers must check for null.
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// A Byte formats as unsigned: -1 gives "ff" and 10 gives "0a".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** <external storage>/com.ixneren.etextbook/ */
	public static String getPublicStorageDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/com.ixneren.etextbook/";
	}

	public static String getPublicBookStorageDir() {
		return getPublicStorageDir() + "books/";
	}

	public static String getPublicBookCoverDir() {
		return getPublicStorageDir() + "covers/";
	}

	/** Where DownloadManager unpacks a book package's resources. */
	public static String getUserSystemResDir(Context context) {
		return getPublicBookStorageDir() + "MyResources/";
	}

	/** The current user's folder, made at online login. */
	public static String getUserDatasDir(Context context) {
		return getPublicStorageDir() + "userdata/" + getPreferences(context, "userId") + "/";
	}

	public static File getDownloadNoteDir(Context context, String bookId) {
		File dir = new File(getUserDatasDir(context) + "cloudnotes/" + bookId);
		// Missing parent folders are made on each call; the folder is returned whether or not
		// mkdirs succeeds.
		dir.mkdirs();
		return dir;
	}

	/** The notes' JSON for a cloud upload; its name is the one the download side reads. */
	public static File getTempJsonFile() {
		// The name is fixed, so each upload overwrites the previous temp file.
		return tempFile("cloundNoteJsonFile.txt");
	}

	public static File getTempCloundZip() {
		return tempFile("cloudNote.zip");
	}

	private static File tempFile(String name) {
		// The temp folder is made on each call if it is missing.
		File dir = new File(getPublicStorageDir() + "temp");
		dir.mkdirs();
		return new File(dir, name);
	}

	/** Packs json at the top of zip and every file under folder/. */
	public static void zipFiles(List<File> files, File zip, String folder, File json) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			putEntry(out, json.getName(), json);
			for (File file : files) {
				// Only the base name is kept, so two files with the same name give the same entry,
				// which ZipOutputStream rejects with a ZipException.
				putEntry(out, folder + "/" + file.getName(), file);
			}
		} finally {
			// Closing writes the zip's central directory; an exception before it leaves an
			// incomplete zip behind.
			out.close();
		}
	}

	private static void putEntry(ZipOutputStream out, String name, File file) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	/**
	 * Copies until end of stream; the caller owns and closes both streams.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/** 资源类型 from the file's extension; a web address is URL. */
	public static NoteInfo.ResType getResType(String path) {
		if (path == null || path.length() == 0) {
			return NoteInfo.ResType.NONE;
		}
		// Lower-cased first, so "B.MP3" still matches "mp3".
		String lower = path.toLowerCase(Locale.CHINA);
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return NoteInfo.ResType.URL;
		}
		// With no dot, lastIndexOf gives -1 and the whole path is tested as the extension, so
		// "readme" falls through to FILE. Example: "a/b.Mp4" gives "mp4", which is VIDIO;
		// matches() must match the whole extension.
		String ext = lower.substring(lower.lastIndexOf('.') + 1);
		if (ext.matches("mp3|wav|amr|aac|m4a|ogg|wma|mid")) {
			return NoteInfo.ResType.AUDIO;
		} else if (ext.matches("mp4|3gp|avi|rmvb|rm|mkv|flv|wmv|mov|mpg|mpeg")) {
			return NoteInfo.ResType.VIDIO;
		} else if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
			return NoteInfo.ResType.IMAGE;
		}
		return NoteInfo.ResType.FILE;
	}

	/** MIME type of an extension given with its dot, e.g. ".pdf"; any type when unknown. */
	public static String getMIMEType(String ext) {
		// substring(1) drops the dot, so ".pdf" looks up "pdf".
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
		return type == null ? "*/*" : type;
	}

	/** Copies an asset to dest, making its folders; an existing dest is kept unless overwrite. */
	public static void copyFileFromAssets(Context context, String asset, String dest, boolean overwrite) {
		File file = new File(dest);
		if (file.exists() && !overwrite) {
			return;
		}
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open(asset);
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Copies the asset folder assetDir, with its sub-folders, into destDir/assetDir. */
	public static void releaseAssets(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		try {
			// list() returns no names for a file, so the path is copied as a file with overwrite
			// on. Example: "exercise" with "/x/" copies "exercise/student.html" to
			// "/x/exercise/student.html".
			String[] names = assets.list(assetDir);
			if (names.length == 0) {
				copyFileFromAssets(context, assetDir, destDir + assetDir, true);
			}
			for (String name : names) {
				releaseAssets(context, assetDir + "/" + name, destDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void hideKeyboard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isAutoBrightness(Context context) {
		// A missing setting counts as manual.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static void stopAutoBrightness(Activity activity) {
		// Changes the system-wide mode, not just this window.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/** The saved system brightness, 0..255. */
	public static int getBrightness(Context context) {
		// Defaults to 255 when the setting is absent.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** Sets this window's brightness, 0..255. */
	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The window takes a fraction from 0 to 1: 128 gives about 0.502. 0 is raised to 1, giving
		// 1/255, so the window is never set fully dark.
		lp.screenBrightness = Math.max(brightness, 1) / 255f;
		activity.getWindow().setAttributes(lp);
	}

	public static void saveScreenBrightness(Context context, int brightness) {
		// Writes the system-wide value, unlike setScreenBrightness.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	public static String getSoftwareVersion(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/** The CPU line of /proc/cpuinfo, or the hardware name. */
	public static String getCpuName(Context context) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") || line.startsWith("model name")) {
					// The first "Hardware" or "model name" line wins, and its text after the colon
					// is returned; "model name : X" gives "X".
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} finally {
			reader.close();
		}
		// Used when neither line appears in the file.
		return Build.HARDWARE;
	}

	public static String getMemory(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// Total device memory as a readable size string.
		return Formatter.formatFileSize(context, info.totalMem);
	}

	/** Total bytes of the internal storage. */
	public static String getRom() {
		return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
	}

	/** Total bytes of the external storage. */
	public static String getStorage() {
		return String.valueOf(new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes());
	}

	/** "latitude,longitude" of the last known network position, or "". */
	public static String getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
		} catch (SecurityException e) {
			return "";
		}
	}
}
