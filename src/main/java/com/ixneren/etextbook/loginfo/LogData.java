/*
 * Two enums name the log categories and the logged events, and two int flags mark whether a record
 * has been uploaded. LogManager maps each constant to display text by its ordinal.
 */
package com.ixneren.etextbook.loginfo;

public class LogData {
    /**
     * Constant order is part of the contract: inserting or reordering constants changes which
     * log_type resource string each one maps to.
     */
    public static enum LogType {
        LOG_TYPE_SYS, LOG_TYPE_READ, LOG_TYPE_WRITE_NOTE, LOG_TYPE_TURN_NOTE, LOG_TYPE_RESOURCE, LOG_TYPE_FIND
    }

    public static enum LogContent {
        CONTENT_PROGRAM_RUN, CONTENT_BOOK_RUN, CONTENT_PEGE_TURN, CONTENT_LINE, CONTENT_DEL_LINE,
        CONTENT_SCREEN_SHOT, CONTENT_WRITE_NOTE, CONTENT_MODIFY_NOTE, CONTENT_EXPORT_NOTE, CONTENT_IMPORT_NOTE,
        CONTENT_INSERT_RES, CONTENT_INSERT_LINK, CONTENT_OPEN_RES, CONTENT_OPEN_LINK,
        CONTENT_SEARCH_RES, CONTENT_FIND_NOTE,CONTENT_SEARCH_CLOUD_NOTE;
    }
    /**
     * Stored as the upload field of a LogInfo; new records start at NOT_UPLOAD_FTP.
     */
    public static int NOT_UPLOAD_FTP = 0;
    public static int UPLOAD_FTP = 1;
}
