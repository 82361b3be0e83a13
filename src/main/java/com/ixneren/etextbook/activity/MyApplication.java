package com.ixneren.etextbook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixneren.etextbook.CheckVersionSaxHandler;
import com.ixneren.etextbook.DBOpenHelper;
import com.ixneren.etextbook.DownloadParam;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.SaxHandler;
import com.ixneren.etextbook.SaxHandlerFactory;
import com.ixneren.etextbook.XmlDownloadListener;
import com.ixneren.etextbook.XmlDownloadThread;
import com.ixneren.etextbook.XmlType;
import com.ixneren.etextbook.receiver.DownloadCompleteReceiver;
import com.ixneren.etextbook.utils.ConstantUtil;

import java.io.InputStream;
import java.util.HashMap;

public class MyApplication extends Application {

	private static MyApplication instance;
	private DownloadCompleteReceiver mDownloadCompleteReceiver;
	public static String VERSION_NAME;
	public static Activity CURRENT_ACTIVITY;

	private String mCurrUserId = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("ltt", "onCreate");
		instance = this;
		VERSION_NAME = getVersionName();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public static MyApplication getInstance(){
		return instance;
	}

	public void checkUpdate() {
		if(ConstantUtil.isNetworkConnected(this)) {
			mDownloadCompleteReceiver = new DownloadCompleteReceiver(); 
			registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			DownloadParam downloadParam = new DownloadParam();
			downloadParam.setXmlType(XmlType.checkVersion);
			downloadParam.setDownloadUrl("http://update.publisher.example/reader-shanghai-android/sh_etextbook_update.xml");
			downloadParam.setRequestMethod("GET");
			XmlDownloadThread thread = new XmlDownloadThread();
			thread.setDownloadListener(new XmlDownloadListener(mHandler));
			thread.setDownloadParam(downloadParam);
			thread.start();
		}
	}
	
	private Handler mHandler = new Handler(){
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            // 107: 版本信息xml下载完成
            if(msg.what == XmlDownloadListener.DOWNLOAD_COMPLETE){
            	 XmlType xmlType = XmlType.values()[msg.arg1];
                 SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
                 SaxHandler handler = factory.newDefaultHandler(xmlType);
                 if(msg.obj instanceof InputStream){
                     InputStream is = (InputStream)msg.obj;
                     handler.parseXml(is);
                     if(xmlType == XmlType.checkVersion){
                    	 final CheckVersionSaxHandler.VersionInfo versionInfo = (CheckVersionSaxHandler.VersionInfo)handler.getInfos();
                    	 try {
							PackageInfo packegeInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
							int appVersionCode = packegeInfo.versionCode;                             
							if(versionInfo.version > appVersionCode) {
								DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                	if(which == DialogInterface.BUTTON_POSITIVE) {
					                		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(versionInfo.downloadUrl));
					                		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
					                		down.setShowRunningNotification(true);
					                		down.setVisibleInDownloadsUi(true);
					                		down.setDestinationInExternalFilesDir(CURRENT_ACTIVITY, null, "SH_ETextbook.apk");
					                		DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
					                		manager.enqueue(down);		 
					                	}
					                }
					            };
				            		
				            	new AlertDialog.Builder(CURRENT_ACTIVITY)  
										.setTitle(getString(R.string.update_title))
		                        		.setMessage(getString(R.string.update_message))
		                            	.setPositiveButton(getString(R.string.okay), dialogListener)
		                            	.setNegativeButton(getString(R.string.cancel), dialogListener)
		                            	.create().show();
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						} 
                    }
                }
            }
       }
    };

	/**获取当前用户的userId*/
	public String getUserId_2() {  
		if(mCurrUserId==null) {
			mCurrUserId = ConstantUtil.getPreferences(this, "userId");
		}
		return  mCurrUserId;
	}
	
	/**设置当前用户的userId*/
	public void setUserId(String userId) {  
		if(userId !=null) {
			DBOpenHelper.getUserInstance(this).closeUserDB();
			HashMap<String, String> user = new HashMap<String, String>();
			user.put("userId", userId);
			ConstantUtil.savePreferences(getApplicationContext(), user);
			mCurrUserId = userId;
		}
	}
	
	public static String getVersionName() {
		if(VERSION_NAME == null || VERSION_NAME.isEmpty()) {
			try {
				PackageManager manager = instance.getPackageManager();
				PackageInfo info = manager.getPackageInfo(instance.getPackageName(), 0);
				VERSION_NAME = "v" + info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return VERSION_NAME;
	}
}
