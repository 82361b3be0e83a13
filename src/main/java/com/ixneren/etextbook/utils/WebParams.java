/*
 * Holds the HTTP method names and the fixed endpoint URLs the app calls. Most endpoints are built
 * by appending a service path to API_URL. The log upload, version check and APK download addresses
 * use their own hosts and do not depend on API_URL.
 */
package com.ixneren.etextbook.utils;

public class WebParams {
	public static final String REQUEST_GET = "GET";
	public static final String REQUEST_POST = "POST";

	/**
	 * API_URL is not final, but every constant built from it is computed once when the class
	 * initializes. Reassigning API_URL later therefore changes none of those URLs, only direct
	 * reads of API_URL itself.
	 */
	public static String API_URL = "http://api.example:80";

	public static final String LOGIN_URL = API_URL + "/jws/login.jws";

	public static final String UKEY_LOGIN_URL = API_URL + "/jws/keyLogin.jws";

	public static final String GET_USERINFO_URL = API_URL + "/jws/user/getProfile.jws";

	public static final String GET_TEXTBOOKUSER_URL = API_URL + "/interface/getTextbookUser.action";

	public static final String LOGOUT_URL = API_URL + "/jws/logout.jws";

	public static final String DOWNLOAD_BOOKLIST_URL = API_URL + "/jws/res/getSubscribeList.jws";

	public static final String UPLOAD_NOTES_URL = API_URL + "/jws/notes/upload.jws";

	public static final String GET_NOTELIST_URL = API_URL + "/jws/notes/getNoteList.jws";

	public static final String GET_SELFNOTELIST_URL = API_URL + "/jws/notes/getSelfNoteList.jws";

	public static final String GET_TEXTBOOK_EXERCISE_LIST_URL = API_URL
			+ "/interface/fetchTextbookExerciseList.action";

	public static final String GET_TEXTBOOK_EXERCISE_PAGE_URL = WebParams.API_URL + "/interface/queryPageRangeResult.action";

	public static final String GET_DELETE_LIST_URL = WebParams.API_URL + "/jws/res/getCalledBookList.jws";

	/**
	 * Not derived from API_URL, so changing the API host leaves the log upload target unchanged.
	 */
	public static final String UPLOAD_LOG_URL = "http://device-log.example/device/receiveBatch.json";

	public static final String GET_DELETE_EXERCISE_LIST_URL = WebParams.API_URL
			+ "/interface/delTextbookExerciseCodes.action";

	/**
	 * The update check and APK download use a separate host from the API endpoints above.
	 */
	public static final String URL_CHECKVERSION = "http://update.example/reader-shanghai-android/sh_etextbook_update.xml";
	public static final String URL_APK = " http://update.example/reader-shanghai-android/apk/SH_ETextbook_latest.apk";

	public static final String UPLOAD_USER_EXERCISE_RESULT_URL = WebParams.API_URL
			+ "/interface/uploadUserExerciseResult.action";

	public static final String GET_TEACHER_CLASS_LIST_URL = WebParams.API_URL
			+ "/interface/fetchTeacherClassList.action";

	public static final String GET_CLASS_EXERCISE_RESULT_LIST_URL = WebParams.API_URL
			+ "/interface/fetchClassExerciseResultList.action";

	public static final String UPDATE_DEVICE_DATA_URL = WebParams.API_URL + "/jws/deviceData.jws";
}
