/*
 * Runs textbook downloads one at a time and cloud-note package downloads in parallel on xUtils
 * HttpUtils, copying each book's download state into two DataBaseAdapter stores, mSelfDb and
 * publicDb. A book enters through addDownload, which starts it only while the static ISLOADING
 * gate is clear. ManagerCallBack then tracks progress, checks the finished file's MD5, unpacks the
 * package or hands off the PDF, and calls notifyDownload, whose message starts the next queued
 * book. Zipped books are extracted on background threads, and their XML manifests are parsed into
 * resource and catalog rows. Cloud notes are downloaded, extracted and imported from a JSON file,
 * which needs setLocalActivityMng to have been called first; uploadLog separately posts stored log
 * batches until the server stops answering with code 200.
 */
package com.ixneren.etextbook.network;

import android.app.LocalActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.ResCatalogSaxHandler;
import com.ixneren.etextbook.ResMapSaxHandler;
import com.ixneren.etextbook.ResourceSaxHandler;
import com.ixneren.etextbook.SaxHandler;
import com.ixneren.etextbook.dec;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.CloudNoteModel;
import com.ixneren.etextbook.model.LogInfo;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.ResourceCatalog;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.mupdf.PageView;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class DownloadManager {

	/**
	 * Static, so every DownloadManager instance shares it. It is true while a book transfer is
	 * running; addDownload only starts a transfer while it is false, and notifyDownload clears it.
	 */
	public static boolean ISLOADING = false;
	private Context mContext;
	/**
	 * Most book state changes are written to both stores; the second store is built with the false
	 * flag. Progress, cloud-note packages and imported notes go only to mSelfDb, and logs only to
	 * publicDb.
	 */
	private DataBaseAdapter mSelfDb;
	private DataBaseAdapter publicDb;
	private HttpUtils httpUtils;
	/**
	 * Holds books that are queued or downloading. An entry leaves on success, failure or
	 * removeDownload, and the 301 handler scans this list for the next book to start.
	 */
	private List<BookModel> downloadInfoList;
	/**
	 * Holds cloud-note packages whose download is running; addCloudDownload adds them and
	 * ManagerCloudCallBack removes them on success or failure.
	 */
	private List<CloudNoteModel> cloudNoteList;
	private LocalActivityManager mLocalActivityManager;


	public List<CloudNoteModel> getCloudNoteList() {
		return cloudNoteList;
	}

	public void setCloudNoteList(List<CloudNoteModel> cloudNoteList) {
		this.cloudNoteList = cloudNoteList;
	}

	/**
	 * Package-private, so only code in the same package can create a manager. The converter is
	 * registered so xUtils database code can map HttpHandler.State columns. The pool size comes
	 * from maxDownloadThread, whose initializer (10) has already run, since field initializers run
	 * before the constructor body. mHandler, also a field initializer, binds to the Looper of the
	 * thread running this constructor, so that thread needs one.
	 */
	DownloadManager(Context appContext) {

		ColumnConverterFactory.registerColumnConverter(
				HttpHandler.State.class,
				new HttpHandlerStateConverter());
		mContext = appContext;
		mSelfDb = new DataBaseAdapter(mContext);
		publicDb = new DataBaseAdapter(mContext, false);
		httpUtils = new HttpUtils();
		httpUtils.configRequestThreadPoolSize(maxDownloadThread);
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<BookModel>();
		}
		if (cloudNoteList == null) {
			cloudNoteList = new ArrayList<CloudNoteModel>();
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public BookModel getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}
	
	public List<BookModel> getDownloadList(){
		return downloadInfoList;
	}

	/**
	 * First persists the book's current state, then queues the book once; contains relies on
	 * BookModel equality. If no book is downloading, this one starts: a book that already has a
	 * handler is resumed so its partial file is kept, otherwise a fresh download begins. The gate
	 * is then set, so later calls only queue, e.g. three books added quickly leave the last two
	 * waiting in downloadInfoList until the gate is cleared.
	 */
	public synchronized void addDownload(BookModel downloadInfo) {
		mSelfDb.updateBookState(downloadInfo.getBookId(), downloadInfo.getState());
		if(!downloadInfoList.contains(downloadInfo)){
			downloadInfoList.add(downloadInfo);
		}
		if(!ISLOADING){
			RequestCallBack<File> callBack = downloadInfo.getCallBack();
			if (downloadInfo.getHandler() != null) {
				resumeDownload(downloadInfo, callBack);
			}else{
				addNewDownload(downloadInfo, callBack);
			}
			ISLOADING = true;
		}
	}

	/**
	 * Deletes any file already at the target path, so the transfer starts from byte zero even
	 * though resume is requested. The handler and its initial state are stored on the model so
	 * that stop, remove and callback code can reach them.
	 */
	private synchronized void addNewDownload(BookModel downloadInfo,	
			RequestCallBack<File> callback) {
		downloadInfo.setAutoRename(false);
		downloadInfo.setAutoResume(true);
		downloadInfo.setDecompressed(false);
		String downloadUrl = downloadInfo.getDownloadUrl();
		String downloadPath = downloadInfo.getBookTextPath();
		File file = new File(downloadPath);
		if(file.exists()){
			file.delete();
		}
		HttpHandler<File> handler = httpUtils.download(downloadUrl, downloadPath,
				true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
				false,
				new ManagerCallBack(downloadInfo, callback));
		
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState().value());

	}

	public void resumeDownload(int index, RequestCallBack<File> callback)
			throws DbException {
		BookModel downloadInfo = downloadInfoList.get(index);
		resumeDownload(downloadInfo, callback);
	}
	/**
	 * Unlike addNewDownload, this keeps the file on disk, so the partial file can be continued. It
	 * recreates httpUtils if that is missing, and it replaces the model's handler, which every
	 * callback reads to refresh the state.
	 */
	public void resumeDownload(BookModel downloadInfo,
			RequestCallBack<File> callback) {
		downloadInfo.setAutoRename(false);
		downloadInfo.setAutoResume(true);
		downloadInfo.setDecompressed(false);
		if(httpUtils == null){
			httpUtils = new HttpUtils();
		}
		HttpHandler<File> handler = httpUtils.download(
				downloadInfo.getDownloadUrl(), 
				downloadInfo.getBookTextPath(),
				downloadInfo.isAutoResume(), 
				downloadInfo.isAutoRename(),
				new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState().value());
	}

	public void removeDownload(int index) throws DbException {
		BookModel downloadInfo = downloadInfoList.get(index);
		removeDownload(downloadInfo);
	}

	/**
	 * Cancels the transfer unless it is already cancelled, then drops the book from the queue.
	 * Database rows and files are left as they are.
	 */
	public void removeDownload(BookModel downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		downloadInfoList.remove(downloadInfo);
	}

	public void stopDownload(int index) throws DbException {
		BookModel downloadInfo = downloadInfoList.get(index);
		stopDownload(downloadInfo);
	}

	/**
	 * A book in the middle of a transfer releases the gate first, so the 301 message can start the
	 * next queued book. The transfer is then cancelled, and CANCELLED is written to the model and
	 * to mSelfDb only.
	 */
	public void stopDownload(BookModel downloadInfo) {
		if(downloadInfo.getState() == HttpHandler.State.LOADING.value()){
			notifyDownload();
		}
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		downloadInfo.setState(HttpHandler.State.CANCELLED.value());
		mSelfDb.updateBookState(downloadInfo.getBookId(), HttpHandler.State.CANCELLED.value());
	}

	/**
	 * Books with a live handler are only cancelled here. Books with no handler, or with an already
	 * cancelled one, get CANCELLED set directly. This loop writes nothing to the database.
	 */
	public void stopAllDownload() throws DbException {
		for (BookModel downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			} else {
				downloadInfo.setState(HttpHandler.State.CANCELLED.value());
			}
		}
	}

	/**
	 * Copies each live handler's state into its model and into mSelfDb; books without a handler
	 * are skipped.
	 */
	public void backupDownloadInfoList() throws DbException {
		for (BookModel downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState().value());
				mSelfDb.updateBookState(downloadInfo.getBookId(), 
						downloadInfo.getState());
			}
		}
	}

	/**
	 * Stores HttpHandler.State as an INTEGER column through value(). It rebuilds the state with
	 * valueOf(int) from a cursor or valueOf(String) from text, and a null string gives null.
	 */
	private class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {

		@Override
		public HttpHandler.State getFieldValue(Cursor cursor, int index) {
			return HttpHandler.State.valueOf(cursor.getInt(index));
		}

		@Override
		public HttpHandler.State getFieldValue(String fieldStringValue) {
			return fieldStringValue == null ? null : HttpHandler.State.valueOf(fieldStringValue);
		}

		@Override
		public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
			return fieldValue.value();
		}

		@Override
		public ColumnDbType getColumnDbType() {
			return ColumnDbType.INTEGER;
		}
	}

	public int getMaxDownloadThread() {
		return maxDownloadThread;
	}

	/**
	 * The pool size is passed to httpUtils only in the constructor, so a later call here changes
	 * only the value that getMaxDownloadThread returns.
	 */
	public void setMaxDownloadThread(int maxDownloadThread) {
		this.maxDownloadThread = maxDownloadThread;
	}

	private int maxDownloadThread = 10;
	/**
	 * Wraps the caller's callback (baseCallBack) and an optional second one set through
	 * setGridCallBack. Each event first refreshes the book's state from its handler and writes it
	 * to storage, then forwards the event to both callbacks. Success and failure also drop the
	 * book from the queue and call notifyDownload so the next book can start.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {

		private RequestCallBack<File> baseCallBack;
		private RequestCallBack<File> gridCallBack;
		private BookModel downloadInfo;

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		private ManagerCallBack(BookModel downloadInfo, RequestCallBack<File> baseCallBack) {
			
			this.baseCallBack = baseCallBack;
			this.downloadInfo = downloadInfo;
		}

		/**
		 * User tags are delegated to baseCallBack, so a tag set on this wrapper stays visible to
		 * the caller. Without a base callback the tag is dropped and null is returned.
		 */
		@Override
		public Object getUserTag() {
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) baseCallBack.setUserTag(userTag);
		}

		@Override
		public void onStart() {
			
			HttpHandler<File> handler = downloadInfo.getHandler();
			if(handler != null)
			downloadInfo.setState(handler.getState().value());
			// State is written to both stores even when no handler is set yet; in that case the
			// model's previous state is written again.
			mSelfDb.updateBookState(downloadInfo.getBookId(),
					downloadInfo.getState());
			publicDb.updateBookState(downloadInfo.getBookId(),
					downloadInfo.getState());
			if (baseCallBack != null) baseCallBack.onStart();
			if (gridCallBack != null) gridCallBack.onStart();
		}
		

		@Override
		public void onCancelled() {
			
			HttpHandler<File> handler = downloadInfo.getHandler();
			if(handler != null)
			downloadInfo.setState(handler.getState().value());
			mSelfDb.updateBookState(downloadInfo.getBookId(),
					downloadInfo.getState());
			publicDb.updateBookState(downloadInfo.getBookId(),
					downloadInfo.getState());
			if (baseCallBack != null) baseCallBack.onCancelled();
			if (gridCallBack != null) gridCallBack.onCancelled();
			// Releases the download gate after a cancel so that another queued book can start.
			notifyDownload();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if(handler != null)
			downloadInfo.setState(handler.getState().value());
			// Total and current byte counts go onto the model, but only mSelfDb records progress.
			// Both stores get the state on every progress tick.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			mSelfDb.updateBookState(downloadInfo.getBookId(),
					downloadInfo.getState());
			publicDb.updateBookState(downloadInfo.getBookId(),
					downloadInfo.getState());
			mSelfDb.updateBookProgress(downloadInfo.getBookId(),
					downloadInfo.getProgress());
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
			if (gridCallBack != null) {
				gridCallBack.onLoading(total, current, isUploading);
			}
		}
		
		/**
		 * Copies the cover image from its URL to the cover path on a new thread, in 1024-byte
		 * chunks. Each attempt opens a new stream, and the first attempt that completes ends the
		 * loop.
		 */
		private void loadCover(final BookModel bookInfo){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String coverUrl = bookInfo.getCoverUrl();
					String coverPath = bookInfo.getBookCoverPath();
					// try the download at most twice
					for(int i =0;i < 2 ;i++){
						try {
							InputStream inStream = new URL(coverUrl).openStream();
							File coverFile = new File(coverPath);
							coverFile.createNewFile();
							FileOutputStream outStream = new FileOutputStream(coverFile);
							byte[] buf = new byte[1024];
							int len = -1;
							while((len = inStream.read(buf)) != -1){
								outStream.write(buf, 0, len);
								outStream.flush();
							}
							outStream.close();
							inStream.close();
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			
		
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			// Created on the thread that calls onSuccess and bound to that thread's Looper. The
			// MD5 computed on the worker thread below is therefore handled back on this thread,
			// through message 302.
			final Handler digestHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case 302:
						String md5 = String.valueOf(msg.obj);
						HttpHandler<File> handler = downloadInfo.getHandler();
						String fileDigest = downloadInfo.getFileDigest();
						// The file is accepted when the model has no expected digest (null or
						// empty) or when the MD5 matches it. Files not ending in .pdf are treated
						// as zip packages and extracted in the background, so decompressed stays
						// false here; parseResXml sets it later. A PDF is passed straight to
						// dec.nativeDecFile and marked decompressed at once.
						if(fileDigest==null||fileDigest.isEmpty()||md5.equals(fileDigest)){

							if(handler != null )
							downloadInfo.setState(handler.getState().value());
							if(!downloadInfo.getBookTextPath().endsWith(".pdf")){
								downloadInfo.setDecompressed(false);
								try {
									unZipFolder(downloadInfo);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								dec.nativeDecFile(downloadInfo.getBookTextPath());
								downloadInfo.setDecompressed(true);
								// The exercise list is fetched on its own thread, so the digest
								// handler does not wait for the network call.
								new Thread(new Runnable() {

									@Override
									public void run() {
										NetworkUtils.getTextbookExerciseList(mContext, 
												ConstantUtil.getPreferences(mContext, "userId"), 
												downloadInfo.getCourseCode(), 
												downloadInfo.getBookId());
									}
								}).start();
							}
							
							// State is persisted once extraction has been started, not when it
							// finishes, because unZipFolder returns as soon as its thread starts.
							mSelfDb.updateBookState(downloadInfo.getBookId(),
									downloadInfo.getState());
							publicDb.updateBookState(downloadInfo.getBookId(),
									downloadInfo.getState());
							if (baseCallBack != null) {
								baseCallBack.onSuccess(responseInfo);
							}
							if (gridCallBack != null) {
								gridCallBack.onSuccess(responseInfo);
							}
							// Only an accepted file leaves the queue and releases the gate. On a
							// mismatch the book stays queued and the gate stays set while the book
							// is downloaded again.
							downloadInfoList.remove(downloadInfo);
							notifyDownload();
						}else{
							// checksum mismatch: download the file again
							if(handler !=null){
								// Deleting the file first makes resumeDownload start over instead
								// of appending. The retry happens only when a handler exists, and
								// the new wrapper keeps baseCallBack but not gridCallBack.
								new File(downloadInfo.getBookTextPath()).delete();
								resumeDownload(downloadInfo, baseCallBack);
							}
						}
						
						break;
					}
				}
			};
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Hashing runs on this worker thread, so reading the whole file does not block
					// the thread that owns digestHandler.
					String md5 = ConstantUtil.getFileMD5(new File(downloadInfo.getBookTextPath()));
					
					Message msg = Message.obtain();
					msg.what = 302;
					msg.obj = md5;
					digestHandler.sendMessage(msg);
				}
			}).start();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The partial file and both stores' records for the book are deleted, so a failed book
			// leaves no row behind. The callbacks are then told, and the gate is released for the
			// next book.
			Log.e("ltt", "load failed error msg--->"+msg);
			HttpHandler<File> handler = downloadInfo.getHandler();
			if(handler != null)
			downloadInfo.setState(handler.getState().value());
			File file = new File(downloadInfo.getBookTextPath());
			if(file.exists())
				file.delete();
			mSelfDb.deleteBookInfo(downloadInfo.getBookId());
			publicDb.deleteBookInfo(downloadInfo.getBookId());
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
			if (gridCallBack != null) {
				gridCallBack.onFailure(error, msg);
			}
			downloadInfoList.remove(downloadInfo);
			notifyDownload();
		}

		public RequestCallBack<File> getGridCallBack() {
			return gridCallBack;
		}

		public void setGridCallBack(RequestCallBack<File> gridCallBack) {
			this.gridCallBack = gridCallBack;
		}
	}

	/**
	 * Cloud-note downloads skip the ISLOADING gate and start at once, limited only by the
	 * httpUtils thread pool. The file goes into the book's note directory under the package file
	 * name, with resume and rename both false.
	 */
	public synchronized void addCloudDownload(CloudNoteModel noteModel,
			RequestCallBack<File> callBack) {

		String downloadUrl = noteModel.getDownloadNotesUrl();
		
		String fileName = noteModel.getCloudNoteFileName();
		File file = new File(ConstantUtil.getDownloadNoteDir(mContext,noteModel.getBookId()), fileName);
		HttpHandler<File> handler = httpUtils.download(downloadUrl, file.getAbsolutePath(),
				false,
				false,
				new ManagerCloudCallBack(noteModel,callBack));
		noteModel.setHandler(handler);
		noteModel.setDownloadState(handler.getState());
		cloudNoteList.add(noteModel);
	}
	
	/**
	 * Copies each event onto the CloudNoteModel and forwards it to baseCallBack. Unlike
	 * ManagerCallBack, it writes only to mSelfDb and never touches the book gate.
	 */
	public class ManagerCloudCallBack extends RequestCallBack<File>{
		
		private RequestCallBack<File> baseCallBack;
		private CloudNoteModel cloudNoteModel;
		
		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		private ManagerCloudCallBack(CloudNoteModel cloudNoteModel, RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
			this.cloudNoteModel = cloudNoteModel;
		}

		@Override
		public Object getUserTag() {
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) baseCallBack.setUserTag(userTag);
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			HttpHandler<File> handler = cloudNoteModel.getHandler();
			if(handler != null)
			cloudNoteModel.setDownloadState(handler.getState());
			// On failure the partial package file and its mSelfDb record are removed before the
			// caller is told.
			File file = new File(ConstantUtil.getDownloadNoteDir(mContext,
					cloudNoteModel.getBookId()), cloudNoteModel.getCloudNoteFileName());
			if(file.exists()){
				file.delete();
			}
			mSelfDb.deleteCloudNotePackage(cloudNoteModel.getBookId(),
					cloudNoteModel.getCloudNoteId());
			if (baseCallBack != null) {
				baseCallBack.onFailure(arg0, arg1);
			}
			cloudNoteList.remove(cloudNoteModel);
		}

		@Override
		public void onSuccess(ResponseInfo<File> arg0) {
			HttpHandler<File> handler = cloudNoteModel.getHandler();
			if(handler != null)
			cloudNoteModel.setDownloadState(handler.getState());
			// The package is marked downloaded in mSelfDb and removed from the active list before
			// extraction. baseCallBack hears of the success only after unZipNoteFolder returns.
			mSelfDb.updateCloudNotePackageState(cloudNoteModel.getBookId(),
					cloudNoteModel.getCloudNoteId(), CloudNoteModel.STATE_DOWNLOAD);
			cloudNoteList.remove(cloudNoteModel);
			unZipNoteFolder(cloudNoteModel);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(arg0);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			HttpHandler<File> handler = cloudNoteModel.getHandler();
			if(handler != null)
			cloudNoteModel.setDownloadState(handler.getState());
			// Size and progress are kept on the model only; nothing is written to storage.
			cloudNoteModel.setFileSize(total);
			cloudNoteModel.setProgress(current);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}
		
	}
	/**
	 * Flattens the book zip by file name into three places, chosen by extension, with entry names
	 * read as GBK. Example: zipPath /sd/books/b1.zip puts XML files in /sd/books/b1 and the PDF in
	 * /sd/books, whose path replaces the book's text path in both stores. Everything else goes to
	 * /sd/books/MyResources/<bookId>/attachments.
	 */
	public void unZipFolder(final BookModel book) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String zipPath = book.getBookTextPath();
					ZipFile zf = new ZipFile(zipPath,"GBK");
					Enumeration e = zf.getEntries();

					String outPath = zipPath.substring(0,
							zipPath.lastIndexOf('/'));
					File bookFolder = new File(outPath);
					File xmlFolder = new File(zipPath.substring(0,
							zipPath.lastIndexOf('.')));
					File resFolder = new File(outPath+"/MyResources/"+book.getBookId()+"/attachments");
					InputStream inStream = null;
					String pdfFilePath = null;
					while (e.hasMoreElements()) {
						ZipEntry zipEntry = (ZipEntry) e.nextElement();
						String fileName = zipEntry.getName();
						if (!zipEntry.isDirectory()) {
							// Only the part after the last '/' is kept, so each file lands
							// directly in its target folder.
							int index = fileName.lastIndexOf('/');
							if(index > 0){
								fileName = fileName.substring(index+1);
							}
							File file = null;
							if(fileName.endsWith(".xml")){
								xmlFolder.mkdirs();
								file = new File(xmlFolder,fileName);
							}else if(fileName.endsWith(".pdf")){	
								bookFolder.mkdirs();
								file = new File(bookFolder,fileName);
								pdfFilePath = file.getAbsolutePath();
								book.setBookTextPath(pdfFilePath);
								mSelfDb.updateBookTextPath(
										book.getBookId(), pdfFilePath);
								publicDb.updateBookTextPath(
										book.getBookId(), pdfFilePath);
							}else{
								resFolder.mkdirs();
								file = new File(resFolder,fileName);
							}
							
							file.createNewFile();
							FileOutputStream outStream = new FileOutputStream(
									file);
							byte[] buf = new byte[1024];
							int len = -1;
							inStream = zf.getInputStream(zipEntry);
							while ((len = inStream.read(buf)) != -1) {
								outStream.write(buf, 0, len);
								outStream.flush();
							}
							outStream.close();
							inStream.close();
						} 
					}
					zf.close();
					// After the archive is closed, the extracted PDF, if there is one, goes to
					// dec.nativeDecFile. The zip is then deleted, and the XML folder is parsed on
					// yet another thread.
					if(pdfFilePath != null)
						dec.nativeDecFile(pdfFilePath);
					new File(zipPath).delete();
					parseResXml(book,xmlFolder);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Needs Manifest.xml, regions.xml and relations.xml in the XML folder. If any of them is
	 * missing, no resources are stored, yet the book is still marked decompressed. The manifest
	 * gives resources by id, relations maps a resource id to a region key, and regions maps that
	 * key to a "coord:page" value.
	 */
	private void parseResXml(final BookModel bookInfo,final File xmlFolder) {
		new Thread(new Runnable() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					ResourceSaxHandler resourceSaxHandler = new ResourceSaxHandler(bookInfo.getBookId(),mContext);
					ResMapSaxHandler mapSaxHandler = new ResMapSaxHandler();
					ResCatalogSaxHandler catalogSaxHandler = new ResCatalogSaxHandler(bookInfo.getBookId());
					File manifile = new File(xmlFolder,"Manifest.xml");
					File regfile = new File(xmlFolder,"regions.xml");
					File relfile = new File(xmlFolder,"relations.xml");
					File catalogfile = new File(xmlFolder,"contents.xml");
				
					if(manifile.exists()&&regfile.exists()&&relfile.exists()){
						HashMap<String,NoteInfo> resList = parseXml(resourceSaxHandler, new FileInputStream(manifile));
						HashMap<String,String> relationMap = parseXml(mapSaxHandler, new FileInputStream(relfile));
						HashMap<String,String> regionMap = parseXml(mapSaxHandler,new FileInputStream(regfile));
						// When contents.xml exists, the catalog tree decides which folder each
						// resource belongs to and is written to each store separately. Without it,
						// every manifest resource is stored flat.
						if(catalogfile.exists()){
							List<ResourceCatalog> resCatalog = parseXml(catalogSaxHandler,new FileInputStream(catalogfile));
							listNoteCatalog(resCatalog,resList,relationMap,regionMap,0,mSelfDb);
							listNoteCatalog(resCatalog,resList,relationMap,regionMap,0,publicDb);
						}else{
							for (Map.Entry<String,NoteInfo> item : resList.entrySet()) {
								
								NoteInfo resItem = item.getValue();
								String value = regionMap.get(relationMap.get(item.getKey()));
								if(value != null){
									// Example: the region value "120,80:3" sets coord "120,80" and
									// page index 2, turning the 1-based page into a 0-based one.
									String[] valueArr = value.split(":");
									resItem.setCoord(valueArr[0]);
									resItem.setPageIndex(Integer.parseInt(valueArr[1])-1);
								}
								addResourceToDb(resItem, NoteInfo.NoteInfoOrigin.ORIGIN_SYSTEM,mSelfDb);
								addResourceToDb(resItem, NoteInfo.NoteInfoOrigin.ORIGIN_SYSTEM,publicDb);
							}
						}
					}
					bookInfo.setDecompressed(true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	/**
	 * Walks the catalog tree depth first for one store. Folder nodes are inserted with parentId,
	 * and the row id returned by addResCatalog becomes the parent of their children. Other nodes
	 * look up their resource by id and are stored with noteCatalog set to the enclosing folder's
	 * id, or 0 at the top level. Running once per store keeps each store's parent ids in line with
	 * its own rows.
	 */
	private void listNoteCatalog(List<ResourceCatalog> catalog,HashMap<String,NoteInfo> resList,HashMap<String,String> relationMap,
			HashMap<String,String> regionMap,int parentId,DataBaseAdapter db){
		for (ResourceCatalog catalogItem : catalog) {
			// Resets a parent id left over from the run for the other store. Resource nodes keep
			// 0, and folders get their real parent just below.
			catalogItem.setParentId(0);
			// a catalog node is a folder, anything else is a resource entry
			if(catalogItem.getCatalogType() == ResourceCatalog.TYPE_CATALOG){
				catalogItem.setParentId(parentId);
				long id = db.addResCatalog(catalogItem);
				List<ResourceCatalog> child = catalogItem.getChild();
				if(child.size() > 0){
					listNoteCatalog(child, resList,relationMap,regionMap, (int)id,db);
				}
			}else{
				// The same NoteInfo objects are reused for the second store, so noteCatalog, pdfId
				// and the other fields set here are overwritten before each insert.
				NoteInfo resItem = resList.get(String.valueOf(catalogItem.getId()));
				if(resItem != null){
					resItem.setNoteCatalog(parentId);
					String value = regionMap.get(relationMap.get(String.valueOf(catalogItem.getId())));
					if(value != null){
						String[] valueArr = value.split(":");
						resItem.setCoord(valueArr[0]);
						resItem.setPageIndex(Integer.parseInt(valueArr[1])-1);
					}
					addResourceToDb(resItem, NoteInfo.NoteInfoOrigin.ORIGIN_SYSTEM,db);
				}
			}
		}
	}
	/**
	 * Deletes the folder's files and then the folder itself, stopping at the first file that
	 * cannot be deleted, such as a non-empty subfolder.
	 */
	@SuppressWarnings("unused")
	private void deleteXmlFolder(File folder){
		if(folder.exists() && folder.isDirectory()){
			File[] xmlFiles = folder.listFiles();
			for (int i = 0; i < xmlFiles.length; i++) {
				if(!xmlFiles[i].delete())
					return;
			}
			folder.delete();
		}
	}
	/**
	 * Each insert takes the store's highest pdf id for the book plus one, e.g. 41 becomes 42, so
	 * ids are counted per store. Note type is always NoteFile here, and resType is derived from
	 * the content.
	 */
	private void addResourceToDb(NoteInfo resInfo,NoteInfo.NoteInfoOrigin resOrigin,DataBaseAdapter db){
		String time = ConstantUtil.getCurrentDate();
		
		int resId = db.getMaxPdfId(resInfo.getBookId())+1;
		
		resInfo.setPdfId(resId);
		resInfo.setUpdateTime(time);
		resInfo.setNoteType(NoteInfo.NoteType.NoteFile.getCode());
		resInfo.setResType(ConstantUtil.getResType(resInfo.getContent()).getCode());
		resInfo.setNoteOrigin(resOrigin.getCode());
		db.addResource(resInfo);
	}
	
	/**
	 * Runs the handler over the stream and casts its result to whatever type the caller assigns. A
	 * wrong target type therefore fails at the caller with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private <T> T  parseXml(SaxHandler saxHandler,InputStream inputStream){
		saxHandler.parseXml(inputStream);
		
		return (T) saxHandler.getInfos();
	}

	/**
	 *解压缩笔记文件包
	 * @param note
	 */
	public void unZipNoteFolder(final CloudNoteModel note) {
		// The output folder is the package name without its extension, e.g. notes_12.zip unpacks
		// into <noteDir>/notes_12. Entry names are read as GBK and keep their folder structure.
		new Thread(new Runnable() {
			
			@SuppressWarnings("rawtypes")
			@Override
			public void run() {
				String cloudFileName = note.getCloudNoteFileName();
				File zipFile = new File(ConstantUtil.getDownloadNoteDir(mContext,
						note.getBookId()),cloudFileName);
				String outFolderName = cloudFileName.substring(0,
						cloudFileName.lastIndexOf('.'));
				if(zipFile.exists()){
					try {
						String zipPath = zipFile.getAbsolutePath();
						ZipFile zf = new ZipFile(zipPath,"GBK");
						Enumeration e = zf.getEntries();

						File outFile = new File(ConstantUtil.getDownloadNoteDir(mContext,
								note.getBookId()).getAbsolutePath() + 
								File.separator + outFolderName);
						outFile.mkdirs();
						String outRoot = outFile.getCanonicalPath() + File.separator;
						InputStream inStream = null;
						while (e.hasMoreElements()) {
							ZipEntry zipEntry = (ZipEntry) e.nextElement();
							String fileName = zipEntry.getName();
							if (zipEntry.isDirectory()) {
								// Directory entries end with '/', which is cut off before the
								// folder is created.
								fileName = fileName.substring(0,fileName.length()-1);
								File folder = new File(outFile.getAbsolutePath()+ 
										File.separator + fileName);
								folder.mkdirs();
								continue;
							} 
							File file = new File(outFile.getAbsolutePath()+
									File.separator+fileName);
							// skip entries that would be written outside the output folder
							if(!file.getCanonicalPath().startsWith(outRoot)){
								continue;
							}
							
							// Parent folders are created for files whose directory entry comes
							// later in the archive or is absent.
							if(!file.getParentFile().exists()){
								file.getParentFile().mkdirs();
							}
							file.createNewFile();
							FileOutputStream outStream = new FileOutputStream(
									file);
							byte[] buf = new byte[1024];
							int len = -1;
							inStream = zf.getInputStream(zipEntry);
							while ((len = inStream.read(buf)) != -1) {
								outStream.write(buf, 0, len);
								outStream.flush();
							}
							outStream.close();
							inStream.close();
						}
						zf.close();
						// The zip is deleted and the note marked downloaded and imported only
						// after every entry is written. Any exception leaves the zip in place and
						// skips the import.
						zipFile.delete();
						note.setState(CloudNoteModel.STATE_DOWNLOAD);
						addCloudNotes(note,outFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).run();
	}

	/**
	 * Reads cloundNoteJsonFile.txt from the extracted folder as UTF-8 JSON into NoteInfo objects.
	 * Each note whose type is not NoteNone is stored in mSelfDb under the package's cloud note id.
	 * Notes from PC or IPad get their coordinates and attachment paths rewritten for this viewer;
	 * other sources only have their attachment path moved into the package's attachmentFile
	 * folder. Without setLocalActivityMng the activity lookup throws, and no note is stored.
	 */
	protected void addCloudNotes(CloudNoteModel cloudNote, File outFile) {
		try{
        File file = new File(outFile,"cloundNoteJsonFile.txt");
        if(file.exists()){
        	
        	FileInputStream fis = new FileInputStream(file);
        	// The buffer is sized by available(), which for a local file is its remaining length,
        	// so one read is expected to fill it.
        	byte[] buffer = new byte[fis.available()];
        	fis.read(buffer);
        	fis.close();
        	String noteStr = EncodingUtils.getString(buffer, "UTF-8");
			List<NoteInfo> cloudNoteList = JSON.parseArray(noteStr, NoteInfo.class);
			// The "mupdf" activity supplies the displayed page's size for IPad scaling. If it is
			// absent, both scale factors stay 1.
			MuPDFActivity activity = (MuPDFActivity) mLocalActivityManager.getActivity("mupdf");
			for (NoteInfo noteItem : cloudNoteList) {
				// a note that cannot be read is skipped, the others are still imported
				try{
				if(NoteInfo.NoteType.NoteNone != NoteInfo.NoteType.valueOf(noteItem.getNoteType())){
					if(noteItem.getSourceType() == NoteInfo.SourceType.PC.getCode()  || noteItem.getSourceType() == NoteInfo.SourceType.IPad.getCode()){
						if(noteItem.getNoteType() == NoteInfo.NoteType.NoteTextBox.getCode()){
							// PC and IPad text boxes get line width 20.
							noteItem.setLineWidth(20);
						}
						String coord = noteItem.getCoord();
						StringBuilder newCoord = new StringBuilder();
						String[] points = coord.split(";");
						// IPad links, files and text boxes keep only their first point, scaled
						// from the source page size to the displayed page. Example: a view 1200 px
						// wide at scale 2 is 600 units wide; with pageWidth 300 the x factor is 2,
						// so x 15 becomes 30.0. Text boxes with four values also have their last
						// two values doubled.
						if(noteItem.getSourceType() == NoteInfo.SourceType.IPad.getCode() && (noteItem.getNoteType() == NoteInfo.NoteType.NoteLink.getCode() || noteItem.getNoteType() == NoteInfo.NoteType.NoteFile.getCode() || noteItem.getNoteType() == NoteInfo.NoteType.NoteTextBox.getCode())){
							float p_width_scale = 1, p_height_scale=1;
							PageView pageView = activity == null ? null : (PageView) activity.getDocView().getDisplayedView();
							if(pageView != null){
								float m_scale = pageView.getScale();
								float v_width = pageView.getWidth() / m_scale;
								float v_height = pageView.getHeight() / m_scale;
								p_width_scale = v_width / noteItem.getPageWidth();
								p_height_scale = v_height / noteItem.getPageHeight();
							}
							String[] values = points[0].split(",");
							newCoord.append(Float.parseFloat(values[0]) * p_width_scale);
							newCoord.append(",");
							newCoord.append(Float.parseFloat(values[1]) * p_height_scale);
							if (noteItem.getNoteType() == NoteInfo.NoteType.NoteTextBox.getCode() && values.length == 4){
								newCoord.append(",");
								newCoord.append(Float.parseFloat(values[2]) * 2);
								newCoord.append(",");
								newCoord.append(Float.parseFloat(values[3]) * 2);
							}
							newCoord.append(";");					
						}else{
							// Every other PC or IPad note has each value doubled, point by point.
							// Example: "10,20;30,40" becomes "20.0,40.0;60.0,80.0;". Values that
							// do not parse as floats are skipped.
							for (int i = 0; i < points.length; i++) {
								String[] values = points[i].split(",");
								for (int j = 0; j < values.length; j++) {
									try{
										newCoord.append(Float.parseFloat(values[j]) * 2);
										if (j != values.length - 1) {
											newCoord.append(",");
										}
									}catch (NumberFormatException nfe) {
										continue;
									}
								}
								newCoord.append(";");
							}
						}
						noteItem.setCoord(newCoord.toString());
						String path = noteItem.getNotePath();
						// Attachment paths are cut down to their file name, split on '\' for PC
						// and on '/' for IPad, and then pointed into the package's attachmentFile
						// folder.
						if(path != null && !path.isEmpty()){
							String noteFileName = "";
							if(noteItem.getSourceType() == NoteInfo.SourceType.PC.getCode()){
								noteFileName = path.substring(path.lastIndexOf('\\')+1);
							}else if(noteItem.getSourceType() == NoteInfo.SourceType.IPad.getCode()){
								noteFileName = path.substring(path.lastIndexOf('/')+1);
							}
							path = outFile.getAbsolutePath()+"/attachmentFile"+
									File.separator+noteFileName;
							noteItem.setNotePath(path);
						}
						// PC page indexes are shifted down by one, e.g. 5 becomes 4.
						if(noteItem.getSourceType() == NoteInfo.SourceType.PC.getCode()){
							noteItem.setPageIndex(noteItem.getPageIndex() - 1);
						}
					}else{
						String path = noteItem.getNotePath();
						if(path != null && !path.isEmpty()){
							String noteFileName = path.substring(path.lastIndexOf('/')+1);
							path = outFile.getAbsolutePath()+"/attachmentFile"+
									File.separator+noteFileName;
							noteItem.setNotePath(path);
						}
					}
					// Each stored note takes the package's cloud note id as its note id, so all
					// notes of one package share that id.
					noteItem.setNoteId(cloudNote.getCloudNoteId());
					mSelfDb.addNoteInfo(noteItem,true);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
		}catch(Exception e){
			Log.e("ltt", e.getMessage());
		}
	}
	/**
	 * Posts a batch of stored logs (the query is given 50) as a JSON array that contains only the
	 * listed properties. When the reply's code is 200, the batch is marked in publicDb and the
	 * method calls itself for the next batch. It stops when the query returns nothing, the code is
	 * not 200, or the request fails. If the body cannot be encoded, the request is still sent
	 * without it.
	 */
	protected void uploadLog(){
		
		RequestParams params = new RequestParams();
		params.setContentType("application/json");
		final List<LogInfo> logInfos = publicDb.getLogInfosByNumber(50);
		if(!logInfos.isEmpty()){
			String jsonStr;
			try {
				SimplePropertyPreFilter propertyFilter = new SimplePropertyPreFilter(
						LogInfo.class, "userName","bookName","type","time","content","message",
						"pageIndex","coord","addition","additionType", "upload","status","source",
						"dVersion");
				jsonStr = JSON.toJSONString(logInfos,
						propertyFilter, new SerializerFeature[0]);
				StringEntity bodyJson = new StringEntity(jsonStr, "UTF-8");
				
				params.setBodyEntity(bodyJson);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, 
					"http://device.example/device/receiveBatch.json",
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result; 
							int code = JSON.parseObject(result).getIntValue("code"); 

							if (code == 200) {
								publicDb.updateLogState(logInfos);
								uploadLog();
							} 
						}


						@Override
						public void onFailure(HttpException error,
								String msg) {
						}
					});
		}
		
	}
	/**
	 * Created along with the manager, so it handles message 301 on the constructing thread's
	 * Looper; other message codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 301:
				// start the first book still queued in state 7
				if(!downloadInfoList.isEmpty() && !ISLOADING){
					for (BookModel item : downloadInfoList) {
						if(item.getState() == 7){
							// addDownload sets the gate again, and the break makes sure only one
							// book starts per message.
							addDownload(item);
							break;
						}
					}
				}
				break;
			default:
			}
		}
		
	};
	/**
	 * Clears the gate at once, but the next book starts only when the 301 message is handled. The
	 * start therefore never happens inside the callback that called this method.
	 */
	private synchronized void notifyDownload() {
		ISLOADING = false;
		Message msg = Message.obtain();
		msg.what = 301;
		mHandler.sendMessage(msg);
	}

	/**
	 * Must be called before any cloud-note package is imported, because addCloudNotes looks up the
	 * "mupdf" activity through this manager.
	 */
	public void setLocalActivityMng(LocalActivityManager mLocalActivityManager){
		this.mLocalActivityManager = mLocalActivityManager;
	}
}
