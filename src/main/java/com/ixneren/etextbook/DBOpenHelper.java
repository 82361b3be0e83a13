/*
 * Keeps two lazily built SQLite helpers: a shared database in "E_TextBook.db" and a per-user
 * database whose file name comes from the current user id in MyApplication. Both open at
 * DB_VERSION 8, and onCreate builds nothing, so tables, indexes and columns appear only through
 * onUpgrade when an existing file has a lower stored version. onUpgrade runs the updateTable_DBn
 * steps in ascending order, each in its own transaction, and most steps check sqlite_master or
 * probe a column before adding anything. closeCommonDB and closeUserDB close the open database and
 * clear the cached helper, so the next getter call builds a new one.
 */
package com.ixneren.etextbook;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixneren.etextbook.activity.MyApplication;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * A null field means the next getter call constructs a helper; once built, userInstance keeps
     * the file name chosen at that moment, so switching user needs closeUserDB before
     * getUserInstance picks up the new id.
     */
    private static DBOpenHelper commonInstance = null;
    private static DBOpenHelper userInstance = null;

    public static DBOpenHelper getCommonInstance(Context context) {
        if (commonInstance == null) {
            commonInstance = new DBOpenHelper(context);
        }
        return commonInstance;
    }

    public static DBOpenHelper getUserInstance(Context context) {
        if (userInstance == null) {
            userInstance = new DBOpenHelper(context, getUserDatabaseName());
        }
        return userInstance;
    }

    /**
     * Builds the per-user file name from the current user id, e.g. id "u42" gives "u42.db"; an
     * empty id falls back to the same file name the common helper uses.
     */
    private static String getUserDatabaseName() {
        return MyApplication.getInstance().getCurrentUserId()
                .equals("") ? "E_TextBook.db"
                : MyApplication.getInstance().getCurrentUserId() + ".db";
    }

    /**
     * Instance method acting on the static field; getWritableDatabase opens the file if needed so
     * it can be closed, any failure is only printed, and the cached helper is cleared either way.
     */
    public void closeCommonDB(){
        if(commonInstance!= null){
            try {
                SQLiteDatabase sd = commonInstance.getWritableDatabase();
                sd.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            commonInstance = null;
        }
    }

    public void closeUserDB(){
        if(userInstance!=null){
            try{
                SQLiteDatabase sd = userInstance.getWritableDatabase();
                sd.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            userInstance = null;
        }
    }

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for files stored at a lower version; a
     * new step needs a matching "oldVersion < n" branch there.
     */
    private static final int DB_VERSION = 8;

    private DBOpenHelper(Context context) {
        super(context, "E_TextBook.db", null, DB_VERSION);
    }

    private DBOpenHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    /**
     * Synchronized so concurrent callers on the same helper open the database one at a time.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * A freshly created file is stamped with version 8 without any tables, and onUpgrade is not
     * called for it.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {

    }

    /**
     * Independent ifs rather than else-if, so steps accumulate: a file at version 3 runs DB4
     * through DB8 in order, one at version 6 runs only DB7 and DB8.
     */
    @Override
    public void onUpgrade(
            SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        // 升级4的表和字段
        if (oldVersion < 4)
            updateTable_DB4(sqliteDatabase);
        if (oldVersion < 5)
            updateTable_DB5(sqliteDatabase);
        if(oldVersion < 6)
            updateTable_DB6(sqliteDatabase);
        if(oldVersion < 7)
            updateTable_DB7(sqliteDatabase);
        if(oldVersion < 8)
            updateTable_DB8(sqliteDatabase);
    }

    /**
     * Adds exercise_page with its unique index, NoteFolder, CloudNotePackage.noteInfoNum and
     * NoteInfo.noteFolderId; the table is created before its index because the index needs it.
     */
    private void updateTable_DB8(SQLiteDatabase sqliteDatabase) {

        sqliteDatabase.beginTransaction();

        boolean pageTableExists = isTableExists(sqliteDatabase, "exercise_page");
        if(pageTableExists == false){
            String creatTable = "CREATE TABLE [exercise_page] ( " +
                    "[id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "  [bookId] Text NOT NULL, " +
                    "   [exerciseCode] Text NOT NULL," +
                    "   [start_page] int NOT NULL DEFAULT 0, " +
                    "  [end_page] int NOT NULL DEFAULT 0," +
                    " [updatetime] text);";
            sqliteDatabase.execSQL(creatTable);
        }

//创建课后练习  bookId 和exerciseCode 索引
        boolean pageIndexExists = isIndexExists(sqliteDatabase, "exercise_page_index");
        if(pageIndexExists == false) {
            // With this unique index, a second row with the same bookId and exerciseCode is
            // rejected on insert.
            String creatTable = "CREATE UNIQUE INDEX exercise_page_index ON exercise_page (bookId, exerciseCode)";
            sqliteDatabase.execSQL(creatTable);
        }

        boolean isexist =  isTableExists(sqliteDatabase, "NoteFolder");
        if(isexist == false){
            String creatTable = "CREATE TABLE [NoteFolder] ( " +
                    "[id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "  [folderName] Text NOT NULL, " +
                    "   [createTime] Text NOT NULL," +
                    "   [bookId] Text NOT NULL, " +
                    "  [updateTime] Text NOT NULL," +
                    " [noteNum] INT NOT NULL DEFAULT 0);";
            sqliteDatabase.execSQL(creatTable);
        }

        // checkColumnExist also returns false when the query itself fails, so a missing table
        // leads straight to the ALTER.
        boolean result = checkColumnExist(sqliteDatabase, "CloudNotePackage",
                "noteInfoNum");
        if (!result) {
            String alertTable = "ALTER TABLE CloudNotePackage ADD noteInfoNum int default 0";
            sqliteDatabase.execSQL(alertTable);
        }

        boolean result1 = checkColumnExist(sqliteDatabase, "NoteInfo",
                "noteFolderId");
        if (!result1) {
            String alertTable = "ALTER TABLE NoteInfo ADD noteFolderId int ";
            sqliteDatabase.execSQL(alertTable);
        }

        // Marking success before endTransaction commits the step; without it endTransaction rolls
        // every change of the step back.
        sqliteDatabase.setTransactionSuccessful();
        sqliteDatabase.endTransaction();
    }

    //增加新的目录信息存储
    private void updateTable_DB7(SQLiteDatabase sqliteDatabase) {
        // textbook_catalogInfo rows link to a parent row through the required parentId and carry
        // orderNo; start_page and end_page may be null.
        sqliteDatabase.beginTransaction();

        boolean isexist =  isTableExists(sqliteDatabase, "textbook_catalogInfo");
        if(isexist == false){
            String creatTable = "CREATE TABLE [textbook_catalogInfo] ( " +
                    "[id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "  [bookId] Text NOT NULL, " +
                    "   [catalogName] Text NOT NULL," +
                    "   [start_page] int, " +
                    "  [end_page] int," +
                    " [parentId] INTEGER NOT NULL, " +
                    " [orderNo] INT);";
            sqliteDatabase.execSQL(creatTable);
        }

        sqliteDatabase.setTransactionSuccessful();
        sqliteDatabase.endTransaction();

    }


    /**
     * Adds LogInfo and exercise_state, a unique index over exercise_state, and drops
     * idx_user_exerciseCode.
     */
    private void updateTable_DB5(SQLiteDatabase sqliteDatabase){
        sqliteDatabase.beginTransaction();

        boolean logTableExists = isTableExists(sqliteDatabase, "LogInfo");
        if(logTableExists == false){
            String creatTable = "CREATE TABLE LogInfo (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "username TEXT, " +
                    "bookname TEXT, " +
                    "type TEXT NOT NULL, " +
                    "time TEXT NOT NULL, " +
                    "content TEXT NOT NULL, " +
                    "message TEXT, " +
                    "pageIndex INTEGER, " +
                    "coord TEXT, " +
                    "addition_type TEXT, " +
                    "addition TEXT, " +
                    "upload INTEGER NOT NULL DEFAULT 0, " +
                    "status TEXT)";
            sqliteDatabase.execSQL(creatTable);
        }

        boolean isexist =  isTableExists(sqliteDatabase, "exercise_state");
        if(isexist == false){
            String creatTable = "CREATE TABLE exercise_state ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "courseCode TEXT, " +
                    "grade INT, " +
                    "term INT NOT NULL, " +
                    "state INT NOT NULL DEFAULT (-1), " +
                    "lastupdatTime TEXT NOT NULL)";
            sqliteDatabase.execSQL(creatTable);
        }

        // By this point the table exists whether it was just created or already present, so the
        // index is built on either path.
        boolean isexist2 =  isTableExists(sqliteDatabase, "exercise_state");
        if(isexist2 == true){
            String creatTable = "CREATE UNIQUE INDEX Idx_ExerciseState ON exercise_state"
                    + " (courseCode, grade, term, lastupdatTime)";
            sqliteDatabase.execSQL(creatTable);
        }

//删除索引 idx_user_exerciseCode
        String dropIndex = "DROP INDEX if exists idx_user_exerciseCode";
        // "if exists" lets the drop run without error on files that never had this index.
        sqliteDatabase.execSQL(dropIndex);

        sqliteDatabase.setTransactionSuccessful();
        sqliteDatabase.endTransaction();
    }

    /**
     * Adds the SourceType column to CloudNoteInfo and ShareType to CloudNotePackage when missing.
     */
    private void updateTable_DB4(SQLiteDatabase sqliteDatabase) {
        sqliteDatabase.beginTransaction();
        //CloudNoteInfo表的SourceType字段是否需要升级
        boolean result = checkColumnExist(sqliteDatabase, "CloudNoteInfo",
                "SourceType");
        if (!result) {
            String alertTable = "ALTER TABLE CloudNoteInfo ADD SourceType int ";
            sqliteDatabase.execSQL(alertTable);
        }

        boolean result1 = checkColumnExist(sqliteDatabase,
                "CloudNotePackage", "ShareType");
        if (!result1) {
            String alertTable = "ALTER TABLE CloudNotePackage ADD ShareType int ";
            sqliteDatabase.execSQL(alertTable);
        }
        sqliteDatabase.setTransactionSuccessful();
        sqliteDatabase.endTransaction();
    }

    /**
     * Adds fileDigest and coverDigest text columns to bookInfo when missing.
     */
    private void updateTable_DB6(SQLiteDatabase sqliteDatabase){
        sqliteDatabase.beginTransaction();

        boolean result = checkColumnExist(sqliteDatabase,"bookInfo","fileDigest");
        if(!result){
            String alertTable = "ALTER TABLE bookInfo ADD fileDigest text ";
            sqliteDatabase.execSQL(alertTable);
        }
        boolean result1 = checkColumnExist(sqliteDatabase, "bookInfo",
                "coverDigest");
        if (!result1) {
            String alertTable = "ALTER TABLE bookInfo ADD coverDigest text ";
            sqliteDatabase.execSQL(alertTable);
        }
        sqliteDatabase.setTransactionSuccessful();
        sqliteDatabase.endTransaction();
    }

    /**
     * 查询表是否存在
     * @param database
     * @param tableName 表名
     * @return
     */
    public boolean isTableExists(SQLiteDatabase database, String tableName) {
        // count(*) always yields one row, so the cursor moves once and the count decides; the name
        // is bound as a parameter and must match exactly.
        boolean isexist = false;
        String sql = "select count(*) as c from sqlite_master where type ='table' and name =?;";
        Cursor cursor = database.rawQuery(sql, new String[]{tableName});
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                isexist = true;
            }
        }
        cursor.close();
        return isexist;
    }

    /**
     * Same sqlite_master count as isTableExists, restricted to entries of type index.
     */
    public boolean isIndexExists(SQLiteDatabase database, String indexName) {
        boolean isexist = false;
        String sql = "select count(*) as c from sqlite_master where type ='index' and name =?;";
        Cursor cursor = database.rawQuery(sql, new String[]{indexName});
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                isexist = true;
            }
        }
        cursor.close();
        return isexist;
    }

    /**
     * 检测数据表的某一列是否存在
     * @param sqLiteDatabase
     * @param tableName
     * @param columnName
     * @return true 存在，false 不存在
     */
    private boolean checkColumnExist(SQLiteDatabase sqLiteDatabase,
                                     String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but the cursor still carries the column names, so
            // getColumnIndex tells presence without reading data; the table name is concatenated
            // because identifiers cannot be bound as parameters.
            cursor = sqLiteDatabase.rawQuery(
                    "SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null
                    && cursor.getColumnIndex(columnName) != -1 ? true : false;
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
