/*
 * The static manager is created or replaced by getDownloadManager, onStartCommand and
 * rebuildDownloadManager, and onDestroy stops it, backs it up and clears it. A start command
 * schedules a log upload and then posts a book-list request carrying the stored session cookie. A
 * reply with result 0 goes to a worker thread that sorts the books against the private and public
 * databases. The worker fills the static BOOKDOWNLOADLIST and signals the main-thread handler.
 */
package com.ixneren.etextbook.network;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.activity.MyApplication;
import com.ixneren.etextbook.activity.MyBookActivity;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.ResourceCatalog;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.ixneren.etextbook.utils.WebParams;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one static DownloadManager for the process. On each start it fetches the book list and
 * hands the books that need downloading to the shelf, where each download is started.
 */
public class DownloadService extends Service {

	private static final int HANDLER_ADD_DOWNLOADLIST = 1;

	private static DownloadManager DOWNLOAD_MANAGER;

	/**
	 * Static, and cleared at the start of each sort, so it holds only the books from the latest
	 * reply.
	 */
	private static ArrayList<BookModel> BOOKDOWNLOADLIST = new ArrayList<BookModel>();

	private DataBaseAdapter mDataBaseAdapter;

	/**
	 * Created along with the service, so messages are handled on the main thread, where the
	 * activity can be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case HANDLER_ADD_DOWNLOADLIST:
				// If any other activity is current, the list is not delivered and stays in the
				// static field until the next reply clears it.
				if (MyApplication.CURRENT_ACTIVITY instanceof MyBookActivity) {
					((MyBookActivity) MyApplication.CURRENT_ACTIVITY)
							.addDownloadList(BOOKDOWNLOADLIST);
				}
				break;

			default:
				break;
			}
		}
	};

	public static void rebuildDownloadManager(Context context) {
		DOWNLOAD_MANAGER = new DownloadManager(context.getApplicationContext());
	}

	public static DownloadManager getDownloadManager(Context appContext) {
		// Starting the service leads to onStartCommand and therefore to another book-list fetch.
		if (!isServiceRunning(appContext)) {
			Intent i = new Intent(appContext, DownloadService.class);
			appContext.startService(i);
		}
		if (DOWNLOAD_MANAGER == null) {
			DOWNLOAD_MANAGER = new DownloadManager(appContext);
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Pending callbacks are removed first so the delayed log upload cannot run against the
		// manager that is nulled below.
		mHandler.removeCallbacksAndMessages(null);
		if (DOWNLOAD_MANAGER != null) {
			try {
				DOWNLOAD_MANAGER.stopAllDownload();
				DOWNLOAD_MANAGER.backupDownloadInfoList();
				// If either call above throws DbException, the field keeps the old manager.
				DOWNLOAD_MANAGER = null;
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command schedules another upload; the runnable reads the static field only
		// when it fires.
		if (DOWNLOAD_MANAGER == null) {
			DOWNLOAD_MANAGER = new DownloadManager(this.getApplicationContext());
		}
		// 5分钟后上传日志文件
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				DOWNLOAD_MANAGER.uploadLog();
			}
		}, 5 * 60 * 1000L);
		// Must be set before downloadBookList, because the worker in saveBooksToDb uses it.
		mDataBaseAdapter = new DataBaseAdapter(this);
		downloadBookList();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 下载书籍列表
	 */
	private void downloadBookList() {
		HttpUtils httpUtils = new HttpUtils();
		String downloadUrl = WebParams.DOWNLOAD_BOOKLIST_URL;
		RequestParams params = new RequestParams();
		params.addHeader(
				"cookie",
				ConstantUtil.getPreferences(DownloadService.this,
						"SESSION-ID"));
		httpUtils.send(HttpRequest.HttpMethod.POST, downloadUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						JSONObject resultObj = JSON.parseObject(result);
						int resultCode = resultObj.getIntValue("result");
						if (resultCode == 0) { // 成功获取下载列表
							String resultData = resultObj.getString("data");
							saveBooksToDb(resultData);
						}
					}
				});
	}

	/**
	 * 将获取的书籍列表放入数据库中
	 * 
	 * @param data
	 *            书籍列表数据
	 */
	private void saveBooksToDb(final String data) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataBaseAdapter mPublicDatabaseAdapter = new DataBaseAdapter(
						DownloadService.this, false);
				// 解析获取的书籍列表
				List<BookModel> bookInfoList = JSON.parseArray(data,
						BookModel.class);

				// 私有库中需要下载的课本
				List<BookModel> privateBookList = mDataBaseAdapter
						.getNeedDownloadBookInfo(bookInfoList);
				// 公共库中也需要下载的课本
				List<BookModel> publicBookList = mPublicDatabaseAdapter
						.getNeedDownloadBookInfo(privateBookList);
				// 剩下的是公共库中已有的课本
				privateBookList.removeAll(publicBookList);

				// 清空下载列表
				BOOKDOWNLOADLIST.clear();

				// 将privateBookList内的课本从public中拷贝到private中
				for (BookModel bookModel : mPublicDatabaseAdapter
						.getBookInfosByIds(privateBookList)) {
					// The book row, its resources and its resource catalogs are all copied into
					// the private store.
					mDataBaseAdapter.addBookInfo(bookModel);

					List<NoteInfo> systemRes = mPublicDatabaseAdapter
							.getAllResByBookId(bookModel.getBookId());
					for (NoteInfo noteItem : systemRes) {
						mDataBaseAdapter.addResource(noteItem);
					}

					List<ResourceCatalog> catalogs = mPublicDatabaseAdapter
							.getAllResourceCatalogByBookId(bookModel
									.getBookId());
					for (ResourceCatalog resCatalog : catalogs) {
						mDataBaseAdapter.addResCatalog(resCatalog);
					}

					BOOKDOWNLOADLIST.add(bookModel);
				}

				for (BookModel bookItem : publicBookList) {
					// 设置书籍的默认存储路径等信息
					setBookInfo(bookItem);
					List<Integer> catalogIds = bookItem.getCatalogIds();
					// Only the first two catalog ids are used, and each one stores the book again
					// in both stores, so ids [3,7] give two rows per store. With no ids nothing is
					// stored, yet the book still joins the list.
					if (catalogIds.size() > 0) {
						bookItem.setCatalogId(catalogIds.get(0));
						mDataBaseAdapter.addBookInfo(bookItem);
						mPublicDatabaseAdapter.addBookInfo(bookItem);
					}
					if (catalogIds.size() > 1) {
						bookItem.setCatalogId(catalogIds.get(1));
						mDataBaseAdapter.addBookInfo(bookItem);
						mPublicDatabaseAdapter.addBookInfo(bookItem);
					}
					BOOKDOWNLOADLIST.add(bookItem);
				}
				if (!BOOKDOWNLOADLIST.isEmpty()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_ADD_DOWNLOADLIST;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 补充书籍信息
	 */
	private void setBookInfo(BookModel bookItem) {
		// 设置课本默认存储路径
		String downloadUrl = bookItem.getDownloadUrl();
		// The name is everything after the last '/'; with no '/', lastIndexOf gives -1 and the
		// whole string is kept. "files/a/book.pdf" gives "book.pdf".
		String fileName = downloadUrl
				.substring(downloadUrl.lastIndexOf('/') + 1);
		// 设置课本默认封面存储路径
		String coverUrl = bookItem.getCoverUrl();
		String coverName = coverUrl.substring(coverUrl.lastIndexOf('/') + 1);

		String downloadPath = ConstantUtil.getPublicBookStorageDir()
				+ fileName;
		bookItem.setBookTextPath(downloadPath);
		bookItem.setBookCoverPath(ConstantUtil.getPublicBookCoverDir()
				+ coverName);
		// 获取课本对应的年级学期
		String[] grade_termArr = bookItem.getGradeTerm().split(",");
		String[] grade_term;
		if (grade_termArr.length == 1) {
			grade_term = grade_termArr[0].split(":");
		} else {
			grade_term = grade_termArr[1].split(":");
		}
		List<Integer> catalogIds = mDataBaseAdapter.getCatalogIdsByGradeAndTerm(
				Integer.parseInt(grade_term[0]),
				Integer.parseInt(grade_term[1]));
		bookItem.setCatalogIds(catalogIds);
	}

	/**
	 * 判断下载服务是否运行
	 */
	public static boolean isServiceRunning(Context context) {
		// Matches each running service's class name against this class's name; a null or empty
		// list counts as not running.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = manager
				.getRunningServices(Integer.MAX_VALUE);
		if (runningServices == null || runningServices.size() == 0) {
			return false;
		}
		boolean bIsRunning = false;
		String serviceName = DownloadService.class.getName();
		for (int i = 0; i < runningServices.size(); i++) {
			if (runningServices.get(i).service.getClassName()
					.equals(serviceName)) {
				bIsRunning = true;
				break;
			}
		}
		return bIsRunning;
	}
}
