/*
 * Manages two SQLite files through lazily created static helpers: a shared common database and a
 * per-user database named after the current user id. Both use schema version 4, and onCreate adds
 * no tables. onUpgrade runs a migration only for the exact steps 3 to 4 and 4 to 5; each runs in
 * one transaction and checks for existing tables or columns through isTableExists and
 * checkColumnExist first. The close methods close the open database and clear the static
 * reference, so the next get call builds a fresh helper.
 */
package com.ixneren.etextbook.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String COMMON_DB_NAME = "E_TextBook.db";
    private static final int DB_VERSION = 4;
    /**
     * Built on the first getCommonInstance call with that call's Context; Contexts passed later
     * are ignored.
     */
    private static DBOpenHelper commonInstance;
    private static DBOpenHelper userInstance;

    public static DBOpenHelper getCommonInstance(Context context) {
        if (commonInstance == null) {
            commonInstance = new DBOpenHelper(context);
        }
        return commonInstance;
    }

    public static DBOpenHelper getUserInstance(Context context) {
        if (userInstance == null) {
            // The file name comes from getCurrentUserId when the helper is first built. A different
            // user needs closeUserDB first to get a helper on the new file.
            userInstance = new DBOpenHelper(context, getUserDatabaseName());
        }
        return userInstance;
    }

    private static String getUserDatabaseName() {
        // For example, a current user id of 1001 gives the file name 1001.db.
        return (MyApplication.getInstance().getCurrentUserId()) + ".db";
    }

    /**
     * Although an instance method, it clears the shared static helper, so calling it on either
     * helper closes the common database.
     */
    public void closeCommonDB() {
        if (commonInstance != null) {
            try {
                // Opening may create or upgrade the file just to close it; errors are only logged,
                // and the reference is cleared regardless.
                SQLiteDatabase db = commonInstance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            commonInstance = null;
        }
    }

    public void closeUserDB() {
        if (userInstance != null) {
            try {
                SQLiteDatabase db = userInstance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            userInstance = null;
        }
    }

    private DBOpenHelper(Context context) {
        super(context, COMMON_DB_NAME, null, DB_VERSION);
    }

    private DBOpenHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only exact version pairs match; a jump straight from 3 to 5 runs neither migration.
        if (oldVersion == 3 && newVersion == 4) {
            updateTable_DB4(db);
        }
        if (oldVersion == 4 && newVersion == 5) {
            db.getPath();
            updateTable_DB5(db);

        }
    }

    private void updateTable_DB5(SQLiteDatabase db) {
        // All steps share one transaction, which is committed by setTransactionSuccessful before
        // endTransaction.
        db.beginTransaction();

        {
            String tableName = "LogInfo";
            boolean isTableExists = isTableExists(db, tableName);
            // Created only when missing; an existing LogInfo table keeps its current columns.
            if (!isTableExists) {
                String creatTale = "CREATE TABLE " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "username TEXT, "
                        + "bookname TEXT, "
                        + "type TEXT NOT NULL, "
                        + "time TEXT NOT NULL, "
                        + "content TEXT NOT NULL, "
                        + "message TEXT, "
                        + "pageIndex INTEGER, "
                        + "coord TEXT, " + "addition_type TEXT, " + "addition TEXT, " + "upload INTEGER NOT NULL DEFAULT 0, " + "status TEXT"
                        + ")";
                db.execSQL(creatTale);
            }
        }
        {
            String tableName = "exercise_state";
            boolean isTaleExists = isTableExists(db, tableName);
            if (!isTaleExists) {
                String createTable = "CREATE TABLE " + tableName + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "courseCode TEXT, "
                        + "grade INT, "
                        + "term INT NOT NULL, "
                        + "state INT NOT NULL DEFAULT (-1), "
                        + "lastupdatTime TEXT NOT NULL)";
                db.execSQL(createTable);
            }

        }
        {
            String tableName = "exercise_state";
            boolean isTaleExists = isTableExists(db, tableName);
            if (isTaleExists) {
                // The unique index means two exercise_state rows with the same courseCode, grade,
                // term and lastupdatTime cannot both be stored.
                String createIndex = "CREATE UNIQUE INDEX " + "Idx_ExerciseState" + " ON exercise_state (courseCode, grade, term, lastupdatTime)";
                db.execSQL(createIndex);
            }

        }
        {
            // IF EXISTS makes this a no-op when the old index is absent.
            String dropIndext = "DROP INDEX if exists idx_user_exerciseCode";
            db.execSQL(dropIndext);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void updateTable_DB4(SQLiteDatabase db) {
        db.beginTransaction();
        //笔记添加SourceType字段
        String columnName = "SourceType";

        // Each column is added only when missing, and existing rows get NULL in the new int
        // column.
        boolean result = checkColumnExist(db, "CloudNoteInfo", columnName);
        if (!result) {
            String alertTable = "ALTER TABLE " + "CloudNoteInfo"
                    + " ADD " + columnName + " int ";
            db.execSQL(alertTable);
        }

        //笔记包添加ShareType字段
        columnName = "ShareType";
        result = checkColumnExist(db, "CloudNotePackage", columnName);
        if (!result) {
            String alertTable = "ALTER TABLE " + "CloudNotePackage"
                    + " ADD " + columnName + " int ";
            db.execSQL(alertTable);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public boolean isTableExists(SQLiteDatabase db, String name) {
        boolean result = false;
        // Counts sqlite_master entries of type table with this exact name; the name is bound as a
        // parameter, not concatenated.
        String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{name});
        try {
            // A cursor with no row counts as not existing; finally still closes it.
            if (!cursor.moveToNext()) {
                return result;
            }
            int count = cursor.getInt(0);//getColumnIndex("c")->0
            if (count > 0) {
                result = true;
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //不取数据，只读取列信息
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            // A query error, such as a missing table, goes to the catch and leaves the result
            // false.
            result = (cursor != null && cursor.getColumnIndex(column) != -1);
        } catch (Exception e) {
            // 查询失败时视为列不存在
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
