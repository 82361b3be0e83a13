/*
 * Records one user operation as a LogInfo row and stores it through DataBaseAdapter. Each record
 * gets the current time, the saved user name and the not-uploaded flag. The type and content enums
 * become text by looking up their ordinal in string-array resources.
 */
package com.ixneren.etextbook.loginfo;

import android.content.Context;

import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.LogInfo;
import com.ixneren.etextbook.utils.ConstantUtil;

import java.text.SimpleDateFormat;

public class LogManager {
    /**
     * Shorthand that logs with an empty addition string.
     */
    public static void addLogByOperation(Context context, String bookname, LogData.LogType logType,
            LogData.LogContent logContent, String strMsg) {
        addLogByOperation(context, bookname, logType, logContent, strMsg, "");
    }

    public static void addLogByOperation(Context context, String bookname, LogData.LogType logType,
            LogData.LogContent logContent, String strMsg, String addition) {
        LogInfo logInfo = new LogInfo();
        logInfo.setTime(GetTime());
        logInfo.setBookName(bookname);
        logInfo.setUserName(getUsername(context));
        logInfo.setUpload(LogData.NOT_UPLOAD_FTP);

        String[] logTypeArr = context.getResources().getStringArray(R.array.log_type);
        // The ordinal indexes the array, so the resource must list entries in enum order and have
        // at least as many items; a shorter array throws ArrayIndexOutOfBoundsException.
        String strLogType = logTypeArr[logType.ordinal()];

        String[] logContentArr = context.getResources().getStringArray(R.array.log_content);
        String strLogContent = logContentArr[logContent.ordinal()];

        logInfo.setType(strLogType);
        logInfo.setContent(strLogContent);
        logInfo.setMessage(strMsg);
        logInfo.setAddition(addition);


        // A new adapter is created for every logged operation; none is kept between calls.
        DataBaseAdapter db = new DataBaseAdapter(context, false);

        db.addLogInfo(logInfo);


    }

    /**
     * Reads the name saved under the preference key userName.
     */
    protected static String getUsername(Context context) {
        return ConstantUtil.getPreferences(context, "userName");
    }


    /**
     * Current local time to the millisecond. SimpleDateFormat is not thread-safe, so each call
     * builds its own formatter.
     */
    protected static String GetTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sDateFormat.format(new java.util.Date());
    }
}
