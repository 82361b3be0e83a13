/*
 * Shows the splash screen, prepares the bundled database and then moves on to login. onCreate
 * stops the download service, copies the database asset into the app's database path, reads the
 * first-launch flag and schedules LoginActivity after one second. onResume separately schedules
 * MyApplication's update check after eight seconds.
 */
package com.ixneren.etextbook.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ixneren.etextbook.R;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.ixneren.etextbook.utils.ZipUtils;

import java.io.IOException;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity {
	/**
	 * 是否拷贝文件
	 */
	public  static boolean isCopy = false;
	/**
	 * Message code that mHandler treats as "go to login", writing the first-launch flag first when
	 * it is still set.
	 */
	private final int SHOW_LOGIN = 0;
	private boolean isFirstIn;
	private SharedPreferences sp;
	private ProgressDialog progressDialog;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LOGIN:
				if(isFirstIn) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isFirstIn", false);
					edit.commit();
				}
				startLogin();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MyApplication.CURRENT_ACTIVITY = this;
		this.stopService(new Intent("shetextbook.download.service.action"));
		// Copies the bundled database into the path getDatabasePath gives, so later database code
		// finds it under that name.
		ConstantUtil.copyFileFromAssets(this, "E_TextBook.db", this.getDatabasePath("E_TextBook.db").getAbsolutePath(), false);
		sp = this.getSharedPreferences("isFirstIn", MODE_PRIVATE);
		// Defaults to true when the preference has never been written, so a fresh install reads as
		// a first launch.
		isFirstIn = sp.getBoolean("isFirstIn", true);
		startLogin();
	}
	
	/**
	 * 第一次启动，从assets目录拷贝练习数据包并解压
	 */
	private void initData() {
		progressDialog = ProgressDialog.show(this, "第一次打开应用", "正在配置文件!请稍后...");
		isCopy = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String oldPath = "exercise";
				String newPath = Environment.getExternalStorageDirectory().getPath() + "/com.ixneren.etextbook/resources/"; 
				ConstantUtil.releaseAssets(WelcomeActivity.this, oldPath, newPath);
				try {
					ZipUtils.getInstance().unzip(newPath + "exercise/exercise.zip", newPath + "exercise/");
				} catch (IOException e) {
					e.printStackTrace();
					// 解压失败：不清除首次启动标记，下次启动重新配置
					isFirstIn = false;
				}
				isCopy = false;
				progressDialog.dismiss();
				mHandler.sendEmptyMessage(SHOW_LOGIN);
			}
		}).start();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/**延迟8秒检测更新*/
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((MyApplication)getApplication()).checkUpdate();
			}
		}, 8000);
	}

	private void startLogin() {
		// Waits one second, then opens login with a slide and finishes this screen so it is not
		// left on the back stack.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				/** 跳转至登录页面 */
				Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				finish();
			}
		}, 1000);
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog that is still open before the window goes away.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
