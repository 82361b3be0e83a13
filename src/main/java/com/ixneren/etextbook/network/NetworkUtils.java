/*
 * Keeps textbook exercise data in step between the app and a server over HTTP. It fetches exercise
 * lists and exercise pages and stores them through DataBaseAdapter, downloads exercise attachments
 * to external storage, removes the books and exercises the server lists, and uploads answer
 * results. Most requests put a JSON object, URL-encoded, into an "info" query parameter and handle
 * the reply in a RequestCallBack. The exercise-list fetch records its progress on a shared
 * ExerciseState: STARTED when the request begins, FAILURE if it fails, and SUCCESS as attachments
 * are handled on a background thread. That thread also triggers the exercise-page fetch and checks
 * that every download target stays inside the exercise directory.
 */
package com.ixneren.etextbook.network;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.ExercisePage;
import com.ixneren.etextbook.model.ExerciseState;
import com.ixneren.etextbook.model.TextBookExerciseAttachment;
import com.ixneren.etextbook.model.TextBookUserExercise;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.ixneren.etextbook.utils.LogUtils;
import com.ixneren.etextbook.utils.WebParams;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class NetworkUtils {

    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String mTag = "NetworkUtils";

    /**
     * Passes -1 for grade and term and null for lastUpdateTime, so the request built below never
     * carries a lastUpdateTime field.
     */
    public static String getTextbookExerciseList(final Context context, String
            userId, final String courseCode, final String bookId) {
        return getTextbookExerciseList(context, userId, courseCode, -1, -1, null, bookId);
    }

    /**
     * Returns "" at once. The outcome shows only through the ExerciseState written by the
     * callbacks and the rows saved on the background thread.
     */
    public static String getTextbookExerciseList(final Context context, String userId, final String courseCode,
                                                 final int grade, final int term, String lastUpdateTime,
                                                 final String bookId) {
        // Captured by the callbacks below, so each updateExerciseState call receives these same
        // courseCode, grade, term and bookId values with a new state.
        final ExerciseState es = new ExerciseState();
        es.setCourseCode(courseCode);
        es.setGrade(grade);
        es.setTerm(term);
        es.setBookId(bookId);
        final DataBaseAdapter mDb = new DataBaseAdapter(context);

        JSONObject jsonObject = new JSONObject();
        // 准备post数据
        long timeStamp = System.currentTimeMillis();
        // If md5 throws, the stack trace is printed and verificationCode stays null when it is put
        // into the JSON.
        String verificationCode = null;
        try {
            // The digest input is the plain concatenation userId + courseCode + timeStamp + the
            // constant. The same timeStamp is sent as "timestamp" below, so every input except the
            // constant travels with the request.
            verificationCode = ConstantUtil.md5(userId + courseCode + timeStamp + "YOUR_EXERCISE_SECRET");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        jsonObject.put("userCode", userId);
        jsonObject.put("courseCode", courseCode);
        jsonObject.put("timestamp", timeStamp);
        jsonObject.put("verificationCode", verificationCode);
        jsonObject.put("bookId", bookId);

        // lastUpdateTime is sent only when both grade and term are given. A null argument is
        // filled from the database's value for this course, grade and term.
        if (grade != -1 && term != -1) {
            if (lastUpdateTime == null) {
                lastUpdateTime = mDb.getLastUpdateT(courseCode, grade, term);
            }
            jsonObject.put("lastUpdateTime", lastUpdateTime);
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        String info = jsonObject.toJSONString();

        try {
            // The JSON is URL-encoded because it goes into the query string even though the method
            // is POST. Quotes and braces would otherwise break the URL.
            info = URLEncoder.encode(info, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String url = WebParams.GET_TEXTBOOK_EXERCISE_LIST_URL + "?info=" + info;

        // The session is sent as a raw cookie header whose value is read from the stored
        // SESSION-ID preference.
        params.addHeader("cookie", ConstantUtil.getPreferences(context, "SESSION-ID"));
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The state becomes STARTED before any response arrives, so the stored state shows
                // a fetch in progress.
                es.setState(HttpHandler.State.STARTED.value());
                mDb.updateExerciseState(es);
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;


                // The response is parsed here. Saving and downloading run on a new thread because
                // downloadAttachment reads blocking URL streams.
                final JSONObject jsonObj = JSON.parseObject(result);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on every successful list response, even when "data" is empty, and
                        // asks for all pages with an empty createTime.
                        getTextbookExercisePage(context,bookId,"");
                        JSONArray datas = jsonObj.getJSONArray("data");
                        if (datas != null && datas.size() > 0) {
                            // All exercises are saved in one call before any of their attachments
                            // are processed.
                            mDb.saveTextBookExercise(datas);
                            for (int i = 0; i < datas.size(); i++) {
                                JSONArray attachments = datas.getJSONObject(i).getJSONArray("attachments");
                                for (int j = 0; j < attachments.size(); j++) {
                                    TextBookExerciseAttachment attachment = attachments.getObject(j, TextBookExerciseAttachment.class);
                                    String filePath = attachment.getFilePath();

                                    // The remote path from "/files/" onward is appended to
                                    // exerciseDir. For example, "x/files/a/q1.png" becomes
                                    // exerciseDir + "/files/a/q1.png".
                                    String localPath = filePath.substring(filePath.indexOf("/files/"));
                                    String exerciseDir = Environment.getExternalStorageDirectory().getPath() + "/com.ixneren.etextbook/resources/exercise";
                                    localPath = exerciseDir + localPath;
                                    File cacheFile = new File(localPath);
                                    // The containment check runs first and short-circuits. A path
                                    // whose ".." segments resolve outside exerciseDir is never
                                    // fetched and is stored with status 1.
                                    boolean isDownLoad = isInsideDirectory(new File(exerciseDir), cacheFile)
                                            && downloadAttachment(filePath, cacheFile);
                                    // Status 0 means the file is on disk, whether it was just
                                    // downloaded or already existed. Status 1 means it is not.
                                    if (isDownLoad) {
                                        attachment.setDownloadStatus(0);
                                    } else {
                                        attachment.setDownloadStatus(1);
                                    }
                                    mDb.saveTextBookExerciseAtta(attachment);
                                    es.setState(HttpHandler.State.SUCCESS.value());
                                    mDb.updateExerciseState(es);
                                }
                            }
                        }
                    }
                }).start();
                // Runs right after the thread starts, so this log can appear before any exercise
                // is saved.
                LogUtils.i(mTag, "从网络段获取的习题列表：" + result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The state becomes FAILURE, the counterpart of the SUCCESS set on the background
                // thread.
                es.setState(HttpHandler.State.FAILURE.value());
                mDb.updateExerciseState(es);
                LogUtils.i(mTag, "从网络段获取的习题列表：" + s);
                e.printStackTrace();
            }
        });
        return "";
    }

    /**
     * Returns "" at once. Pages reach the database only when the reply has result 0 and a
     * non-empty "bookExercisePageslist" string.
     */
    public static String getTextbookExercisePage(final Context context,String bookId,String createTime) {

        JSONObject jsonObject = new JSONObject();
        // 准备post数据
        jsonObject.put("bookId", bookId);
        // The createTime filter is sent as given. The list fetch passes an empty string.
        jsonObject.put("createTime", createTime);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        String info = jsonObject.toJSONString();

        try {
            info = URLEncoder.encode(info, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Same transport as the list request: URL-encoded JSON in "info", and the session cookie
        // from preferences.
        final String url = WebParams.GET_TEXTBOOK_EXERCISE_PAGE_URL + "?info=" + info;

        params.addHeader("cookie", ConstantUtil.getPreferences(context, "SESSION-ID"));
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {


                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;


                final JSONObject jsonObj = JSON.parseObject(result);
                if (jsonObj.getIntValue("result") == 0) {
                    String resultData = jsonObj.getString("bookExercisePageslist");
                    if (resultData!=null && !resultData.isEmpty()){
                        // The list arrives as a JSON string and is parsed into ExercisePage
                        // objects. Each page is then added one at a time.
                        List<ExercisePage> exercisePages = JSON.parseArray(resultData, ExercisePage.class);
                        DataBaseAdapter db = new DataBaseAdapter(context);
                        for(ExercisePage page : exercisePages){
                            db.addExercisePage(page);
                        }
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
            }
        });
        return "";
    }
    /**
     * Sends no session cookie and no parameters. Each element of "data" is read as a book id. Ids
     * with no local book are skipped, and failures are ignored.
     */
    public static void deleteBooks(final Context context) {
        final DataBaseAdapter mDb = new DataBaseAdapter(context);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, WebParams.GET_DELETE_LIST_URL, null, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;
                final JSONObject jsonObj = JSON.parseObject(result);
                JSONArray datas = jsonObj.getJSONArray("data");
                if (datas != null && datas.size() > 0) {
                    for (int i = 0; i < datas.size(); i++) {
                        String bookid = datas.getObject(i, String.class);
                        BookModel book = mDb.getBookModelByBookId(bookid);
                        if(book!=null){
                            // For each known book, the book file and the cover file are deleted
                            // before the database row, while the paths can still be read from the
                            // row.
                            File file = new File(book.getBookFilePath());
                            file.delete();
                            File fileC = new File(book.getBookCoverPath());
                            file.delete();
                            fileC.delete();
                            mDb.deleteBookInfo(bookid);
                        }

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
    /**
     * Builds one quoted, comma-separated list of exercise codes and hands it to
     * deleteExerciseByCode in a single call.
     */
    public static void deleteExcises(final Context context, String userId, String lastDleTime) {
        final DataBaseAdapter mDb = new DataBaseAdapter(context);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("cookie", ConstantUtil.getPreferences(context, "SESSION-ID"));
        String url  = WebParams.GET_DELETE_EXERCISE_LIST_URL;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                final JSONObject jsonObj = JSON.parseObject(result);
                JSONArray datas = jsonObj.getJSONArray("data");
                if (datas != null && datas.size() > 0) {
                    // Trace for the codes A1 and B'2: the string starts as "'", becomes "'A1','"
                    // and then "'A1','B''2','". The last two characters are then cut, leaving
                    // "'A1','B''2'". A missing exerciseCode becomes the text null through
                    // String.valueOf.
                    String allCode="'";
                    for (int i = 0; i < datas.size(); i++) {
                        String exerciseCode = datas.getJSONObject(i).getString("exerciseCode");
                        // escape quotes so the code stays inside its SQL string literal
                        allCode = allCode + String.valueOf(exerciseCode).replace("'", "''") +"',"+"'";
                    }
                    // With at least one code, the string is always longer than 2, so this only
                    // strips the trailing "," and "'".
                    if(allCode.length()>2){
                       allCode= allCode.substring(0,allCode.length()-2);
                    }
                    mDb.deleteExerciseByCode(allCode);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison is made.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // The appended separator stops a sibling from matching. For the directory
            // /sd/exercise, the file /sd/exercise2/a gives base "/sd/exercise/", which is not a
            // prefix, so the result is false.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A canonicalisation error counts as outside, so the caller skips the download.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the file already exists, in which case nothing is fetched, or when the
     * whole stream was copied. Any exception makes it return false.
     */
    public static boolean downloadAttachment(String path,File attaFile) {
        try {

            String cacheFileName = ConstantUtil.md5(path) + path.substring(path
                .lastIndexOf("."));
            if (!attaFile.exists()) {

                URL url = new URL(path);
                InputStream inStream = url.openStream();

                // Missing parent folders are created first, because FileOutputStream cannot create
                // them.
                attaFile.getParentFile().mkdirs();

                FileOutputStream outStream = new FileOutputStream(attaFile);
                // The stream is copied in 1 KB chunks, and each chunk is flushed as it is written.
                byte buf[] = new byte[1024];
                int len;
                try {
                    while ((len = inStream.read(buf)) != -1) {
                        outStream.write(buf, 0, len);
                        outStream.flush();
                    }
                } catch (IOException e) {
                    // A partial file would count as downloaded on the next sync.
                    attaFile.delete();
                    throw e;
                } finally {
                    // Both streams are closed on every path through the copy, including after a
                    // failed read.
                    outStream.close();

                    inStream.close();
                }

            }
            return true;
        } catch (Exception e) {

            e.printStackTrace();
      }
        return false;
    }

    /**
     * 上传单题的答题结果
     * @param userExercise
     */
    public static void uploadUserExerciseSingleResult(final Context context, final TextBookUserExercise userExercise){
        // A null userExercise sends nothing. Otherwise the answer is sent as a one-element array
        // in the same shape as the batch upload, with "source" taken from the object instead of
        // being forced to "1". No session cookie is added.
        final DataBaseAdapter mDb = new DataBaseAdapter(context);
        if(userExercise!=null) {
            JSONObject uExercise = new JSONObject();
            uExercise.put("schoolNumber", userExercise.getSchoolCode());
            uExercise.put("sequenceNo", userExercise.getSequenceNo());
            uExercise.put("userCode", userExercise.getUserCode());
            uExercise.put("userName", userExercise.getUserName());
            uExercise.put("exerciseCode", userExercise.getExerciseCode());
            uExercise.put("startTime", userExercise.getStartTime());
            uExercise.put("endTime", userExercise.getEndTime());
            uExercise.put("usedTime", userExercise.getUsedTime());
            uExercise.put("userAnswer", userExercise.getUserAnswer());
            uExercise.put("rightAnswer", userExercise.getRightAnswer());
            uExercise.put("isAnswerRight", userExercise.getIsAnswerRight());
            uExercise.put("updateTime", userExercise.getUpdateTime());
            uExercise.put("source", userExercise.getSource());
            JSONArray uExerciseArr = new JSONArray();
            uExerciseArr.add(uExercise);
            try {
                String jsonStr = JSON.toJSONString(uExerciseArr);
                String info = URLEncoder.encode(jsonStr, "utf-8");
                LogUtils.i(mTag, "答题结果上传数据：" + jsonStr);
                HttpUtils httpUtils = new HttpUtils();
                final String url = WebParams.UPLOAD_USER_EXERCISE_RESULT_URL + "?info=" + info;
                RequestParams params = new RequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        final String result = responseInfo.result;

                        JSONObject jsonObj = JSONObject.parseObject(result);
                        int resultInt = jsonObj.getIntValue("result");
                        if (resultInt == 0) {
                            // Only a reply with result 0 marks this sequenceNo as uploaded. Any
                            // other reply or a failure leaves the row for
                            // uploadUserExerciseResult.
                            mDb.updateTextBookUserExerciseIsUpLoad(userExercise.getSequenceNo());
                        }
                        LogUtils.i(mTag, "答题结果上传：" + result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.i(mTag, "答题结果上传失败！！！");
                        e.printStackTrace();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传全部上传失败的答题结果
     * @param userCode
     * @param courseCode
     */
    public static void uploadUserExerciseResult(final Context context, String userCode, String courseCode){
        final DataBaseAdapter mDb = new DataBaseAdapter(context);
        // Loads this user's rows for the course with the third argument 1. Nothing is sent when
        // none are found.
        final List<TextBookUserExercise> userExercises = mDb.getTextBookUserExercise(userCode, courseCode, 1);
        if(userExercises != null && userExercises.size()>0) {
            JSONArray uExercises = new JSONArray();
            for (int i = 0; i < userExercises.size(); i++) {
                JSONObject uExercise = new JSONObject();
                uExercise.put("schoolNumber", userExercises.get(i).getSchoolCode());
                uExercise.put("sequenceNo", userExercises.get(i).getSequenceNo());
                uExercise.put("userCode", userExercises.get(i).getUserCode());
                uExercise.put("userName", userExercises.get(i).getUserName());
                uExercise.put("exerciseCode", userExercises.get(i).getExerciseCode());
                uExercise.put("startTime", userExercises.get(i).getStartTime());
                uExercise.put("endTime", userExercises.get(i).getEndTime());
                uExercise.put("usedTime", userExercises.get(i).getUsedTime());
                uExercise.put("userAnswer", userExercises.get(i).getUserAnswer());
                uExercise.put("rightAnswer", userExercises.get(i).getRightAnswer());
                uExercise.put("isAnswerRight", userExercises.get(i).getIsAnswerRight());
                uExercise.put("updateTime", userExercises.get(i).getUpdateTime());
                // Every row in this batch is sent with source "1", whatever value it has stored.
                uExercise.put("source", "1");
                uExercises.add(uExercise);
            }
            try {
                String jsonStr = JSON.toJSONString(uExercises);
                String info = URLEncoder.encode(jsonStr, "utf-8");
                LogUtils.i(mTag, "答题结果上传数据：" + jsonStr);
                HttpUtils httpUtils = new HttpUtils();
                final String url = WebParams.UPLOAD_USER_EXERCISE_RESULT_URL + "?info=" + info;
                RequestParams params = new RequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        final String result = responseInfo.result;

                        JSONObject jsonObj = JSONObject.parseObject(result);
                        int resultInt = jsonObj.getIntValue("result");
                        // One reply covers the whole batch. Result 0 marks every loaded row as
                        // uploaded, and anything else leaves all of them as they were.
                        if (resultInt == 0) {
                            for(TextBookUserExercise userExercise:userExercises) {
                                mDb.updateTextBookUserExerciseIsUpLoad(userExercise.getSequenceNo());
                            }
                        }
                        // The log includes the full request URL, so the encoded batch appears in
                        // the log.
                        LogUtils.i(mTag, "答题结果上传：" + url + result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.i(mTag, "答题结果上传失败！！！");
                        e.printStackTrace();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key bytes are the first 15 characters of the constant's md5 string, UTF-8 encoded and
     * then Base64-encoded. If md5 throws, keyCode stays null.
     */
    private static String getKey() {

        byte[] keyCode = null;
        try {
            keyCode = Base64.encodeBase64(ConstantUtil.md5("YOUR_EXERCISE_SECRET").substring(0, 15).getBytes("utf-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return keyCode.toString();
    }
}
