/*
 * Logs a user into the textbook reader, online when a network is connected and against the local
 * user table otherwise. The online path sends two requests in a chain: the login POST yields a
 * session id, and a second POST uses it as a cookie to fetch the user record. That record is
 * stored locally, a per-user directory and database are prepared, book states are reset, a device
 * report is sent, and MyBookActivity opens. A failure in either request falls back to localLogin,
 * which compares MD5 passwords. A history of up to 15 user names, kept in SharedPreferences, feeds
 * a filtered drop-down under the name field, and a battery receiver keeps the level used in the
 * device report.
 */
package com.ixneren.etextbook.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.adapter.LoginHistoryAdapter;
import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.DeviceModel;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.ResourceCatalog;
import com.ixneren.etextbook.model.TextBookUser;
import com.ixneren.etextbook.network.DownloadService;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.ixneren.etextbook.utils.LogUtils;
import com.ixneren.etextbook.utils.SharePreferenceUtils;
import com.ixneren.etextbook.utils.WebParams;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class LoginActivity extends Activity implements View.OnClickListener {

	private final String mTag = "LoginActivity";

	/**
	 * Root layout that reports keyboard shown or hidden, so the history popup's outside-touch
	 * behaviour can follow the keyboard.
	 */
	private KeyboardListenLayout mRootView;

	private EditText mUserNameEt, mPasswordEt;
	private Button mLoginImg, mCancelImg;

	private ProgressDialog mProgress;

	private TextView mVersionTv;

	/**
	 * Battery percentage as text, written only by BatteryReceiver; it stays null until the first
	 * broadcast arrives.
	 */
	private String mCurrentBattery;

	/**
	 * Adapter built with the flag false; localLogin reads users from it, and updateSelfDb copies
	 * book data from it into the adapters built without the flag.
	 */
	private DataBaseAdapter mPublicDB;

	private BatteryReceiver mBatteryReceiver;

	/**
	 * Static, so it is shared across instances, but getHistoryList replaces it from preferences on
	 * every call.
	 */
	private static List<String> mHistoryList;
	/**
	 * Built lazily by searchHistory and left null while the history is empty, so each text change
	 * retries the build until names exist.
	 */
	private PopupWindow mPopupWindow;
	private View mPopuView;
	private LoginHistoryAdapter mLoginHistoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.CURRENT_ACTIVITY = this;

		mPublicDB = new DataBaseAdapter(this, false);
		mBatteryReceiver = new BatteryReceiver();
		// Registered here and unregistered in onDestroy; mCurrentBattery depends on this
		// registration.
		registerReceiver(mBatteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		initViews();
		setListeners();

		mVersionTv.setText(MyApplication.getVersionName());
	}

	private void initViews() {
		mRootView = (KeyboardListenLayout) findViewById(R.id.keyboard_listener_layout);
		mUserNameEt = (EditText) findViewById(R.id.login_user_et);
		mPasswordEt = (EditText) findViewById(R.id.login_password_et);
		mLoginImg = (Button) findViewById(R.id.login_login_img);
		mCancelImg = (Button) findViewById(R.id.login_cancel_img);

		mVersionTv = (TextView) findViewById(R.id.version_tv);

		// Prefills the name that savePreferences stored after an earlier successful login.
		String userName = ConstantUtil.getPreferences(LoginActivity.this,
				"userName");
		if (userName != null && userName != "")
			mUserNameEt.setText(userName);

		mUserNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The first change only builds the popup without showing it; the popup appears
				// from the next change on.
				if (mPopupWindow == null) {
					searchHistory();
				} else {
					// After a history item is picked, its setText fires this callback with
					// isSelectAfter true, so the popup is not reopened; the flag is then cleared
					// and the list is filtered to the picked name.
					if (!isSelectAfter) {
						mPopupWindow.showAsDropDown(mUserNameEt);
					}
					isSelectAfter = false;
					mLoginHistoryAdapter.searchInList(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mRootView
				.setOnKeyboardStateChangedListener(new KeyboardListenLayout.IOnKeyboardStateChangedListener() {

					// Kept across callbacks so that a state code other than the two handled ones
					// leaves the last known state in place.
					boolean isInputShow = false;

					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						case -3: // 键盘状态 显示
							isInputShow = true;
							break;
						case -2: // 键盘状态 隐藏
							isInputShow = false;
							break;
						default:
							break;
						}
						// With a background drawable set, an outside-touchable popup is dismissed
						// by a touch outside it; this allows that only while the keyboard is
						// hidden, and update applies it to a popup already on screen.
						if (mPopupWindow != null) {
							mPopupWindow.setOutsideTouchable(isInputShow ? false : true);
							mPopupWindow.update();
						}
					}
				});
	}

	protected void searchHistory() {
		getHistoryList();
		// An empty or null history only logs, leaving mPopupWindow null.
		if (mHistoryList != null && mHistoryList.size() > 0) {
			mPopuView = View.inflate(this, R.layout.login_history_popu, null);
			ListView mHList = (ListView) mPopuView
					.findViewById(R.id.login_history_list);
			// Anonymous subclass that lets the adapter close the popup through hidePopu.
			mLoginHistoryAdapter = new LoginHistoryAdapter(this, mHistoryList) {
				protected void hidePopu() {
					if (mPopupWindow != null)
						mPopupWindow.dismiss();
				}
			};
			mHList.setAdapter(mLoginHistoryAdapter);
			mHList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					mPopupWindow.dismiss();
					isSelectAfter = true;
					// The position indexes the adapter's current filtered list, not mHistoryList,
					// because the list shows filtered entries.
					mUserNameEt.setText(mLoginHistoryAdapter.getCurrSearchList().get(position));
				}
			});
			// The 120 by 120 size is replaced at once by the name field's width and three times
			// its height.
			mPopupWindow = new PopupWindow(mPopuView, 120, 120);
			mPopupWindow.setWidth(mUserNameEt.getWidth());
			mPopupWindow.setHeight(mUserNameEt.getHeight()*3);
			// A fully transparent background, needed for outside touches to dismiss the popup.
			ColorDrawable cd = new ColorDrawable(0x0000000);
			mPopupWindow.setBackgroundDrawable(cd);
			mPopupWindow.setOutsideTouchable(false);
		} else {
			LogUtils.e(mTag,"没有历史记录");
		}
	}
	
	private boolean isSelectAfter = false;

	/**
	 * 获取缓存目录的列表
	 */
	private List<String> getHistoryList() {

		// The whole history is one string under "loginNames" in the "loginNamesH" file;
		// SharePreferenceUtils converts it to and from a list.
		SharedPreferences sp = getSharedPreferences("loginNamesH", MODE_PRIVATE);

		String historyListString = sp.getString("loginNames", "");
		mHistoryList = SharePreferenceUtils
				.String2SceneList(historyListString);
		if (mHistoryList != null){
			LogUtils.e(mTag,"获取历史记录" + mHistoryList.toString());
			return mHistoryList;
		}
		return mHistoryList;
	}

	/**
	 * Called only after a successful online login, so only names the server accepted enter the
	 * history.
	 */
	private void setHistoryList() {
		String username = mUserNameEt.getText().toString().trim();
		// getHistoryList also reloads mHistoryList, so a null result is replaced with a new empty
		// list before use.
		if(getHistoryList() == null){
			mHistoryList = new ArrayList<String>();
		}
		// Duplicate names are neither added nor moved, so the list keeps first-login order.
		if (mHistoryList.contains(username)) {
			LogUtils.i(mTag,"缓存目录中：" + username + "已经存在");
			return;
		} else {
			// Caps the list at 15: with 15 names stored, a new name removes the oldest at index 0
			// and is appended, leaving 15.
			if (mHistoryList.size() >= 15) { // 如果超出容器范围
				mHistoryList.remove(0);
			}
			mHistoryList.add(username);
			SharedPreferences sp = getSharedPreferences("loginNamesH", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("loginNames",SharePreferenceUtils.SceneList2String(mHistoryList));
			edit.commit();
			LogUtils.e(mTag,"提交历史记录" + SharePreferenceUtils.SceneList2String(mHistoryList));
		}

	}

	private void setListeners() {
		mLoginImg.setOnClickListener(this);
		mCancelImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_img:
			// Hashing errors are only printed, and the click then has no visible effect.
			try {
				login();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			break;
		case R.id.login_cancel_img:
			finish();
			break;

		default:
			break;
		}
	}

	private void login() throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		// Both fields are trimmed, so input of only spaces counts as empty.
		final String userName = mUserNameEt.getText().toString().trim();
		final String password = mPasswordEt.getText().toString().trim();
		// The hash is computed first because both localLogin and the saved preferences use the MD5
		// form, while the online request sends the plain password.
		final String passwordMd5 = ConstantUtil.md5(password);
		// 1、首先判断用户名密码是否为空
		if (userName.isEmpty()) {
			Toast.makeText(LoginActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT)
					.show();
		} else if (password.isEmpty()) {
			Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 2、用户名密码不为空，再去判断网络是否连接
			if (!ConstantUtil.isNetworkConnected(this)) {
				localLogin(userName, passwordMd5);
			} else {
				// 3、网络连接正常，在线登陆
				RequestParams params = new RequestParams();
				JSONObject bodyObj = new JSONObject();
				bodyObj.put("userName", userName);
				bodyObj.put("password", password);
				StringEntity bodyJson = new StringEntity(
						bodyObj.toJSONString(), "UTF-8");
				params.setBodyEntity(bodyJson);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, WebParams.LOGIN_URL, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								// The last true makes the dialog cancelable by the user.
								mProgress = ProgressDialog.show(LoginActivity.this,
										"正在登录...", "请稍等...", true, true);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								com.alibaba.fastjson.JSONObject resultObj = JSON
										.parseObject(result);
								// A result of 0 continues the login, -1 shows the server's
								// message, and any other value only closes the dialog.
								if (resultObj.getIntValue("result") == 0) {
									// 请求成功
									String cookie = "sessionId="
											+ responseInfo.getFirstHeader("SESSION-ID")
													.getValue();
									HashMap<String, String> loginData = new HashMap<String, String>();
									loginData.put("userName", userName);
									// The MD5 is stored, matching what localLogin compares
									// against.
									loginData.put("password", passwordMd5);
									loginData.put("SESSION-ID", cookie);
									ConstantUtil.savePreferences(LoginActivity.this,
											loginData);
									setHistoryList();
									LogManager.addLogByOperation(LoginActivity.this,
											"", LogData.LogType.LOG_TYPE_SYS,
											LogData.LogContent.CONTENT_PROGRAM_RUN,
											"登录阅读器", "在线登录成功");
									// The user-data request is asynchronous, so this returns at
									// once and the dialog is closed below before navigation
									// happens.
									initTextBookUserDatas(cookie, userName, passwordMd5);
								} else if (resultObj.getIntValue("result") == -1) {
									// 登录失败
									String message = resultObj.getString("message");
									Toast.makeText(LoginActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}
								mProgress.dismiss();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								if (mProgress != null)
									mProgress.dismiss();
								LogManager.addLogByOperation(LoginActivity.this, "",
										LogData.LogType.LOG_TYPE_SYS,
										LogData.LogContent.CONTENT_PROGRAM_RUN, "登录阅读器",
										"在线登录失败");
								// 登录失败，使用本地数据登录
								localLogin(userName, passwordMd5);
							}
						});
			}
		}
	}

	/**
	 * 本地登录
	 */
	private void localLogin(String userName, String password) {
		// Users exist here only after a successful online login on this device has saved them;
		// null means none has.
		TextBookUser textBookUser = mPublicDB.getTextBookUser(userName);
		if (textBookUser != null) {
			// Both sides are MD5 hashes: the caller passes the hash, and initTextBookUserDatas
			// stores the hash.
			if (password.equals(textBookUser.getPassword())) {
				// 登录成功
				HashMap<String, String> userMap = new HashMap<String, String>();
				userMap.put("userName", textBookUser.getUsername());
				ConstantUtil.savePreferences(LoginActivity.this, userMap);
				MyApplication.getInstance().setUserId(textBookUser.getUserId());
				Intent intent = new Intent(LoginActivity.this,
						MyBookActivity.class);
				intent.putExtra("textBookUser", textBookUser);
				LogManager.addLogByOperation(LoginActivity.this, "",
						LogData.LogType.LOG_TYPE_SYS,
						LogData.LogContent.CONTENT_PROGRAM_RUN, "登录阅读器", "本地登录成功");
				startActivity(intent);
				finish();
				// finish only schedules the activity's end, so this reset still runs.
				resetBookInfosState();
			} else {
				// 密码错误提示
				Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// 本地没有登录信息,首次登录需要联网
			Toast.makeText(LoginActivity.this, "登录失败，请检查网络设置！",
					Toast.LENGTH_SHORT).show();
			LogManager.addLogByOperation(LoginActivity.this, "", LogData.LogType.LOG_TYPE_SYS,
					LogData.LogContent.CONTENT_PROGRAM_RUN, "登录阅读器", "本地登录失败");
		}
	}

	/**
	 * 初始化课本用户信息
	 */
	private void initTextBookUserDatas(String cookie, final String userName,
			final String password) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Only the session cookie is sent; the request has no body.
		params.addHeader("cookie", cookie);
		String url = WebParams.GET_TEXTBOOKUSER_URL;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.i(mTag, result);
						com.alibaba.fastjson.JSONObject jsonObject = JSON
								.parseObject(result);
						// Any other result leaves the user on this screen with no message.
						if (jsonObject.getIntValue("result") == 0) {
							TextBookUser data = jsonObject.getObject("data",
									TextBookUser.class);
							// 保存用户名和密码
							data.setUsername(userName);
							data.setPassword(password);
							// 更新本地用户数据
							mPublicDB.updateTextBookUser(data);
							// 创建用户目录
							String path = Environment
									.getExternalStorageDirectory().getPath()
									+ "/com.ixneren.etextbook/userdata/"
									+ data.getUserId() + "/";
							File file = new File(path);
							if (!file.exists())
								file.mkdirs();
							// 创建用户数据库
							MyApplication.getInstance().setUserId(
									data.getUserId());
							File dbFile = getDatabasePath(data.getUserId()
									+ ".db");
							// Copies the database bundled in the assets to <userId>.db in the
							// app's database folder.
							ConstantUtil
									.copyFileFromAssets(LoginActivity.this,
											"E_TextBook.db", dbFile
													.getAbsolutePath(), false);
							new DataBaseAdapter(LoginActivity.this)
									.updateTextBookUser(data);
							resetBookInfosState();
							DownloadService
									.rebuildDownloadManager(LoginActivity.this);
							// The device report is sent without waiting for it, and its exceptions
							// are only printed, so navigation goes ahead either way.
							try {
								// The supportId value is passed, and it becomes the report's
								// userId field.
								uploadDeviceData(data.getSupportId());
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// 进行跳转
							Intent intent = new Intent(LoginActivity.this,
									MyBookActivity.class);
							startActivity(intent);
							overridePendingTransition(
									android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);
							finish();
							LogUtils.i(mTag,
									ConstantUtil
											.getUserDatasDir(LoginActivity.this));
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// The fallback receives the MD5 hash, the same form localLogin compares.
						e.printStackTrace();
						// 用户数据获取失败，使用本地数据登录
						localLogin(userName, password);
					}
				});
	}

	/**
	 * 上传设备数据
	 */
	protected void uploadDeviceData(String userId) throws IOException,
			PackageManager.NameNotFoundException {
		// Builds the device report; the battery field is null if no battery broadcast has arrived
		// yet.
		final DeviceModel device = new DeviceModel();
		String deviceId = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);
		String softwareVersion = ConstantUtil.getSoftwareVersion(this);
		String cpu = ConstantUtil.getCpuName(this);
		String memory = ConstantUtil.getMemory(this);
		String rom = ConstantUtil.getRom();
		String location = ConstantUtil.getLocation(this);
		String storage = ConstantUtil.getStorage();
		String ip = getIp();
		String loginTime = ConstantUtil.getCurrentDate();

		device.setUserId(userId);
		device.setDeviceId(deviceId);
		device.setSoftwareVersion(softwareVersion);
		device.setCpu(cpu);
		device.setMemory(memory);
		device.setRom(rom);
		device.setLocation(location);
		device.setBattery(mCurrentBattery);
		device.setStorage(storage);
		device.setIp(ip);
		device.setLoginTime(loginTime);

		String paramsJson = JSON.toJSONString(device);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		StringEntity bodyJson = new StringEntity(paramsJson, "UTF-8");
		params.setBodyEntity(bodyJson);

		// The reply changes nothing: failure is ignored, and a result of 0 does nothing further.
		httpUtils.send(HttpRequest.HttpMethod.POST, WebParams.UPDATE_DEVICE_DATA_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						com.alibaba.fastjson.JSONObject jsonObject = JSON
								.parseObject(result);
						if (jsonObject.getIntValue("result") == 0) {
						}
					}
				});
	}

	class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Integer percent: level 45 with scale 50 gives 45*100/50 = 90; missing extras
				// default to 0 and 100, giving "0".
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				mCurrentBattery = String.valueOf(level * 100 / scale);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration in onCreate; nulling the field skips a second unregister.
		if (mBatteryReceiver != null) {
			unregisterReceiver(mBatteryReceiver);
			mBatteryReceiver = null;
		}
	}

	/* 获取IP地址 */
	private String getIp() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on if it is off before the connection info is read.
		if (!wifiManager.isWifiEnabled()) {
			// 如果wifi不开启则将其开启
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// 得到整型的IP地址
		int ipAddress = wifiInfo.getIpAddress();
		return intToIp(ipAddress);
	}

	// 整型IP转换为（常用的）字符串形式
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * 将所有资源的状态置为暂停
	 */
	private void resetBookInfosState() {
		// 1、将通用教材资源的状态置为暂停状态
		mPublicDB.setAllBookInfosToPauseState();
		// 2、还原各套书中状态
		DataBaseAdapter selfAdapter = new DataBaseAdapter(LoginActivity.this);
		selfAdapter.setAllBookInfosToPauseState();
		updateSelfDb();
	}

	/**
	 * 以system为基础，更新self的数据
	 */
	private void updateSelfDb() {
		DataBaseAdapter selfAdapter = new DataBaseAdapter(LoginActivity.this);
		// 1、获取自己数据库中的未下载更新的资源
		List<BookModel> bookList = selfAdapter.getNotDownloadBooks();
		if (bookList != null && bookList.size() > 0) {
			List<BookModel> publicBookList = mPublicDB.getBookInfosByIds(bookList);
			for (BookModel book : publicBookList) {
				// 2、判断系统数据库中的资源是否更新，如果更新则update相应数据
				if (book.getState() == HttpHandler.State.SUCCESS.value()) {
					selfAdapter.deleteBookInfo(book.getBookId());
					selfAdapter.addBookInfo(book);
					List<NoteInfo> systemRes = mPublicDB
							.getAllResByBookId(book.getBookId());
					for (NoteInfo noteItem : systemRes) {
						selfAdapter.addResource(noteItem);
					}
					List<ResourceCatalog> catalogs = mPublicDB
							.getAllResourceCatalogByBookId(book.getBookId());
					for (ResourceCatalog resCatalog : catalogs) {
						selfAdapter.addResCatalog(resCatalog);
					}
				}
			}
		}
	}
}
