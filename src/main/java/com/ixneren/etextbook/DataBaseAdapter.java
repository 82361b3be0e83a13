/*
 * Maps the app's SQLite tables to model objects: books and their catalogs, local and cloud notes,
 * note folders, labels, exercises and user answers, logs and resource catalogs. Most methods ask
 * the DBOpenHelper chosen in the constructor for a readable or writable database, run one query or
 * a short group of statements, turn rows into models through shared mappers such as
 * getBookModelByCursor and getNoteInfoByCursor, and close their cursor in a finally block.
 * Comma-separated id lists are turned into bound IN (?,?,...) parameters by splitInValues and
 * inPlaceholders. Most methods swallow exceptions and return what they had built so far, an empty
 * default, or false. Some work spans several calls: inserted notes and books learn their id
 * through a following max(id) query, and log rows are added, fetched in batches while unuploaded,
 * then marked uploaded.
 */
package com.ixneren.etextbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.CList;
import com.ixneren.etextbook.model.CatalogInfo;
import com.ixneren.etextbook.model.Chapter;
import com.ixneren.etextbook.model.CloudNoteModel;
import com.ixneren.etextbook.model.EList;
import com.ixneren.etextbook.model.ExercisePage;
import com.ixneren.etextbook.model.ExerciseState;
import com.ixneren.etextbook.model.LabelInfo;
import com.ixneren.etextbook.model.LogInfo;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.NoteInfo.NoteType;
import com.ixneren.etextbook.model.NoteInfo.ResType;
import com.ixneren.etextbook.model.ResourceCatalog;
import com.ixneren.etextbook.model.SList;
import com.ixneren.etextbook.model.StudResult;
import com.ixneren.etextbook.model.TextBookExercise;
import com.ixneren.etextbook.model.TextBookExerciseAttachment;
import com.ixneren.etextbook.model.TextBookUser;
import com.ixneren.etextbook.model.TextBookUserExercise;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State is only the helper picked in the constructor and the context. Each method asks the helper
 * for a database on every call instead of holding one open, so callers need no open or close order
 * around these methods.
 */
public class DataBaseAdapter {
   
    /**
     * Set once by a constructor. It is public, so other code can reach the same helper directly.
     */
    public DBOpenHelper mDBOpenHelper=null;
    /**
     * Kept only to hand to the DBOpenHelper factory methods.
     */
    private Context context;
    
    /**
     * Its column list matches what getNoteInfoByCursor reads when isCloudNote is true. It has
     * import and sourceType but no pdfId or noteFolderId. The trailing space lets callers append a
     * where clause directly.
     */
    private final String CLOUD_NOTE_SQL="select [id],[bookId],[noteType],[content],[updateTime],[noteCatalog],[pageIndex],[contentStartPos],[coord],[lineColor],[lineType],[noteLabels],[notePath],[noteOrigin],[pageWidth],[pageHeight],[userName],[pageAngle],[lineWidth],[import],[notePostil],[sourceType] from cloudnoteinfo  ";
    /**
     * Used for local notes, and its columns match getNoteInfoByCursor with isCloudNote false. It
     * carries pdfId and noteFolderId but not import or sourceType, so its cursors must never go to
     * the cloud branch.
     */
    private final String NOTE_SQL="select [id],[bookId],[pdfId],[noteType],[content],[updateTime],[noteCatalog],[pageIndex],[contentStartPos],[coord],[lineColor],[lineType],[noteLabels],[notePath],[noteOrigin],[pageWidth],[pageHeight],[userName],[pageAngle],[lineWidth],[notePostil],[noteFolderId] from noteinfo  ";
    /**
     * Two left joins add per-book counts. notecount counts noteinfo rows whose noteOrigin is not
     * 1. rescount counts rows with noteType 11 or 14 and noteOrigin 1. A book with no matching
     * notes keeps its row with a NULL count. Callers append " where ..." and must write
     * bookinfo.bookId, because the joined subqueries also expose a bookid column.
     */
    private final String BOOK_SQL="select id,bookinfo.bookId,bookName,catalogId,bookCoverPath,bookTextPath,bookType,bookState,recentNo,exist,notecount,rescount,downloadurl,downloadSize,filesize,orderNo,coverUrl,courseCode,fileDigest,coverDigest from bookinfo left join (select bookid, count(bookid) as notecount from noteinfo where noteOrigin!=1 group by bookid ) note on bookinfo.bookid=note.bookid left join (select bookid,count(bookid) as rescount from noteinfo where (notetype=11 or notetype=14) and noteOrigin=1 group by bookid ) res on bookinfo.[bookId]=res.bookid";
    
    /**
     * Always binds to the user database helper.
     */
    public DataBaseAdapter(Context con){
        context=con;
        mDBOpenHelper=DBOpenHelper.getUserInstance(context);
    }
    
    /**
     * isUser true behaves like the one-argument constructor. false binds to the common helper
     * instead, so every method then works on that database.
     */
    public DataBaseAdapter(Context con,boolean isUser){
        context=con;
        if(isUser){
            mDBOpenHelper=DBOpenHelper.getUserInstance(context);
        }
        else{
            mDBOpenHelper=DBOpenHelper.getCommonInstance(context);
        }
    }
    
    /**
     * Returns a two-level tree: each catalog that has children, with those children in its child
     * list.
     */
    public List<CatalogInfo> getAllCatalogInfos(){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<CatalogInfo> allInfos=new ArrayList<CatalogInfo>();
        Cursor c=null;
        try {
            //遍历出级联关系
            String sql="select b.id,b.catalogname,a.id, a.catalogname  from cataloginfo a,cataloginfo b  where a.[parentId]!=0 and a.parentid=b.id  order by b.id";
            c=db.rawQuery(sql, null);
            // Holds the parent group that rows are being added to. It changes only when the parent
            // id changes. Example: rows (1,A,10,x), (1,A,11,y), (2,B,20,z) give A with children x
            // and y, then B with z.
            CatalogInfo catalogInfo=null;
            while(c.moveToNext()){
                int parentId=c.getInt(0);
                //如果是同一个子级对象
                if(catalogInfo!=null && catalogInfo.getId()==parentId){
                    CatalogInfo child=new CatalogInfo();
                    child.setId(c.getInt(2));
                    child.setName(c.getString(3));
                    if(catalogInfo.getChildInfos()!=null){
                        catalogInfo.getChildInfos().add(child);
                    }
                } else{
                    // First row of a new parent: create the parent with its first child already in
                    // the list, then append it to the result.
                    catalogInfo=new CatalogInfo();
                    catalogInfo.setId(parentId);
                    catalogInfo.setName(c.getString(1));
                    List<CatalogInfo> childInfos=new ArrayList<CatalogInfo>();
                    CatalogInfo childInfo=new CatalogInfo();
                    childInfo.setId(c.getInt(2));
                    childInfo.setName(c.getString(3));
                    childInfos.add(childInfo);
                    catalogInfo.setChildInfos(childInfos);
                    if(allInfos==null){
                        allInfos=new ArrayList<CatalogInfo>();
                    }
                    allInfos.add(catalogInfo);
                }
            }
        }
        catch (Exception e) {
            // fillInStackTrace only refills the trace and nothing is logged. Whatever groups were
            // built before the failure are returned.
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return allInfos;
    }
   
    
    
    /**
     * gradeId is a 1-based index into the top-level catalog names ordered by id; gradeId 2 picks
     * the second name. A gradeId below 1 or past the last name throws, the exception is caught,
     * and the list comes back empty. term 1 or 2 appends a term suffix. Any other term leaves
     * the grade name alone, so the prefix match returns every child of that grade.
     */
    public List<Integer> getCatalogIdsByGradeAndTerm(int gradeId,int term){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<Integer> catalogIds=new ArrayList<Integer>();
        List<String> gradeNames=new ArrayList<String>();
        Cursor c=null;
        try {
            //遍历出年级
            String sql="select catalogname from CatalogInfo where parentId=0 order by id";
            c=db.rawQuery(sql, null);
            while(c.moveToNext()){
                gradeNames.add(c.getString(0));
            }
            // The first cursor is closed here because c is reassigned below, and the finally block
            // only closes the last cursor held in c.
            c.close();
            String catalogName=(String)gradeNames.toArray()[gradeId-1];
            if(term==1){
                catalogName=catalogName+"第一学期";
            }
            else if(term==2){
                catalogName=catalogName+"第二学期";
            }
            // Builds each child's full name as parent name followed by child name, then
            // prefix-matches it. Example: parent "P" with child "QR" gives "PQR". With term 1 the
            // pattern is the grade name plus the first-term suffix plus "%", so only that term's
            // children match.
            String sql1="select id from ( select a.id,b.catalogname || a.catalogname as Catalogname  from cataloginfo a,cataloginfo b  where a.[parentId]!=0 and a.parentid=b.id ) where catalogName like ?";
            c=db.rawQuery(sql1, new String[]{catalogName+"%"});
            while(c.moveToNext()){
                catalogIds.add(c.getInt(0));
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return catalogIds;
    }
    
    /**
     * Expects a cursor positioned on a row from BOOK_SQL. The notecount and rescount columns exist
     * only there, so a cursor from a plain bookinfo query fails here.
     */
    public BookModel getBookModelByCursor(Cursor c){
        BookModel book=new BookModel();
        book.setId(c.getInt(c.getColumnIndex("id")));
        book.setBookId(c.getString(c.getColumnIndex("bookId")));
        book.setBookName(c.getString(c.getColumnIndex("bookName")));
        book.setCatalogId(c.getInt(c.getColumnIndex("catalogId")));
        String coverPath=c.getString(c.getColumnIndex("bookCoverPath"));
        String bookPath=c.getString(c.getColumnIndex("bookTextPath"));
        
        // Holds the external storage root when a card is present. Paths are checked against it
        // below.
        String sdpath="";
        if(ConstantUtil.isSDCardExist()){
            sdpath=Environment.getExternalStorageDirectory().getPath();
        }
        // A stored path that does not contain the storage root gets the public storage directory
        // prefixed. So the database may hold relative paths and still produce full ones here, and
        // updateBookTextPath values go through the same rule.
        if(!coverPath.contains(sdpath)){
            coverPath=ConstantUtil.getPublicStorageDir()+coverPath;
        }
        if(!bookPath.contains(sdpath)){
            bookPath=ConstantUtil.getPublicStorageDir()+bookPath;
        }
        book.setBookCoverPath(coverPath);
        book.setBookTextPath(bookPath);
        book.setBookType(c.getInt(c.getColumnIndex("bookType")));
        book.setState(c.getInt(c.getColumnIndex("bookState")));
        book.setRecentNo(c.getInt(c.getColumnIndex("recentNo")));
        book.setExist(c.getInt(c.getColumnIndex("exist")));
        book.setNoteNumber(c.getInt(c.getColumnIndex("notecount")));
        // Any resource row counted by BOOK_SQL marks the book as having support resources. The
        // count itself is not kept.
        if(c.getInt(c.getColumnIndex("rescount"))>0){
            book.setIsHasSupportResource(true);
        }
        else{
            book.setIsHasSupportResource(false);
        }
        book.setDownloadUrl(c.getString(c.getColumnIndex("downloadurl")));
        book.setProgress(c.getLong(c.getColumnIndex("downloadSize")));
        book.setFileLength(c.getLong(c.getColumnIndex("filesize")));
        book.setOrderNo(c.getInt(c.getColumnIndex("orderNo")));
        book.setCourseCode(c.getString(c.getColumnIndex("courseCode")));
        book.setCoverUrl(c.getString(c.getColumnIndex("coverUrl")));
        book.setCoverDigest(c.getString(c.getColumnIndex("coverDigest")));
        book.setFileDigest(c.getString(c.getColumnIndex("fileDigest")));
        return book;
    }
    
    /**
     * Matches the note by its row id. updateNoteInfo and updateNoteLabels match on bookId and
     * pdfId instead.
     */
    public void updateCoord(int id,String coord){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        String sql="update NoteInfo set coord = ? WHERE id = ?";
        try {
            db.execSQL(sql, new Object[]{  
                    coord,id  
            });
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{

        }
    }
    
    /**
     * Only rows with exist=1 and bookState 3, 4, 5 or 6 are returned, sorted by orderNo then id.
     * Books in other states are left out even when they are in the catalog.
     */
    public List<BookModel> getAllBooksByCatalogId(int catalogId){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<BookModel> allInfos=new ArrayList<BookModel>();
        Cursor c=null;
        try {
            // The catalog id is bound as a string. SQLite type affinity still compares it with the
            // integer column.
            String sql=BOOK_SQL+" where catalogId=? and exist=1 and (bookState=5 or bookState=6 or bookState=3 or bookState=4) order by orderNo,id";;
            c=db.rawQuery(sql, new String[]{String.valueOf(catalogId)});
            while(c.moveToNext()){
                BookModel book=getBookModelByCursor(c);
                allInfos.add(book);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return allInfos;
    }

    /**
     * Matches by name across all books. When several folders share the name the last row read
     * wins. When none match, a fresh NoteFolder with default fields comes back rather than null.
     */
    public NoteFolder getNoteFolderByName(String folderName) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        NoteFolder  noteFold = new NoteFolder();
        Cursor c = null;
        String  sql = "select * from NoteFolder where folderName= ? ";
        try {
            c = db.rawQuery(sql, new String[] { folderName });
            while (c.moveToNext()) {
                noteFold.setId(c.getInt(c.getColumnIndex("id")));
                noteFold.setNoteNum(c.getInt(c.getColumnIndex("noteNum")));
                noteFold.setFodlerName(c.getString(c.getColumnIndex("folderName")));
                noteFold.setBookId(c.getString(c.getColumnIndex("bookId")));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return noteFold;
    }

    /**
     * Returns the first matching row with exist=1, or null. The mapping runs before the finally
     * block closes the cursor, because the return expression is evaluated first.
     */
    public BookModel getBookModelByBookId(String bookId){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        Cursor c=null;
        try {
            String sql=BOOK_SQL+" where bookinfo.bookId=? and exist=1 order by orderNo,id";
            c=db.rawQuery(sql, new String[]{String.valueOf(bookId)});
            if(c.moveToNext()){
                return getBookModelByCursor(c);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return null;
    }
    
    /**
     * notecount>0 also drops books whose count is NULL, meaning books with no joined note rows.
     */
    public List<BookModel> getAllHaveNotesBooks(int catalogId){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<BookModel> allInfos=new ArrayList<BookModel>();
        Cursor c=null;
        try {
            //提起所有已下载并且有笔记的书籍
            String sql=BOOK_SQL+" where catalogId=? and notecount>0 and exist=1 and bookState=5 order by orderNo, id";
            c=db.rawQuery(sql, new String[]{String.valueOf(catalogId)});
            while(c.moveToNext()){
                BookModel book=getBookModelByCursor(c);
                allInfos.add(book);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return allInfos;
    }
    
    /**
     * Every existing book whose state is not 5, in the same orderNo, id order as the other book
     * lists.
     */
    public List<BookModel> getNotDownloadBooks(){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<BookModel> allInfos=new ArrayList<BookModel>();
        Cursor c=null;
        try {
            String sql=BOOK_SQL+" where bookState!=5 and exist=1 order by orderNo, id";
            c=db.rawQuery(sql, null);
            while(c.moveToNext()){
                BookModel book=getBookModelByCursor(c);
                allInfos.add(book);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return allInfos;
    }
    
    /**
     * Uses the same rule as rescount in BOOK_SQL, type 11 or 14 with noteOrigin 1, so this list's
     * size agrees with that count.
     */
    public List<NoteInfo> getAllResByBookId(String bookId){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<NoteInfo> allRes=new ArrayList<NoteInfo>();
        Cursor c=null;
        try {
            String sql=NOTE_SQL+" where (notetype=11 or notetype=14) and noteOrigin=1 and bookId= ? order by pageIndex";
            c=db.rawQuery(sql, new String[]{bookId});
            while(c.moveToNext()){
                NoteInfo item=getNoteInfoByCursor(c,false);
                allRes.add(item);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return allRes;
    }

    /**
     * When the insert returns a positive row id, the model's id is set from getMaxBookId, the
     * largest id in bookinfo after the insert. Exceptions are swallowed, and on failure the model
     * keeps its old id.
     */
    public void addBookInfo(BookModel book){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        try {
            ContentValues cv=new ContentValues();
            cv.put("bookId",book.getBookId());
            cv.put("bookName", book.getBookName());
            cv.put("catalogId",book.getCatalogId());
            cv.put("bookCoverPath", book.getBookCoverPath());
            cv.put("bookTextPath", book.getBookTextPath());
            cv.put("bookType", book.getBookType());
            cv.put("bookState", book.getState());
            cv.put("recentNo",book.getRecentNo());
            cv.put("exist", book.getExist());
            cv.put("downloadurl", book.getDownloadUrl());
            cv.put("downloadSize", book.getProgress());
            cv.put("filesize", book.getFileLength());
            cv.put("orderNo", book.getOrderNo());
            cv.put("courseCode", book.getCourseCode());
            cv.put("fileDigest", book.getFileDigest());
            cv.put("coverDigest", book.getCoverDigest());
            cv.put("coverUrl", book.getCoverUrl());
            long newId=db.insert("bookInfo", "id", cv);
            if(newId>0){
                int realId=getMaxBookId();
                book.setId(realId);
            }
        } catch (Exception e) {
        }finally{
        }
    }
    
    /**
     * Stores the downloaded byte count. getBookModelByCursor reads it back as the model's
     * progress.
     */
    public void updateBookProgress(String bookId,long progress) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "UPDATE bookInfo SET downloadSize=? WHERE bookid=?";
        try {
            db.execSQL(sql, new Object[] {
                    progress, bookId
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Removes every bookinfo row with the bookId. Nothing is returned, and failures are silent.
     */
    public void deleteBookInfo(String bookId) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "delete from bookInfo  WHERE bookid=?";
        try {
            db.execSQL(sql, new Object[] {
                    bookId
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }

    /**
     * Sets bookState on every row with the bookId. That value decides which of the state-filtered
     * book lists above include the book.
     */
    public void updateBookState(String bookId, int state) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "update bookInfo set bookState=? WHERE bookid=?";
        try {
            db.execSQL(sql, new Object[] {
                    state, bookId
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    
    /**
     * Same statement as updateFolderNum. getNoteFoldersByBookId does not read this stored count;
     * it recounts notes instead.
     */
    public void updateNoteFolderNum(int id, int noteFolderNum) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "update NoteFolder set noteNum=? WHERE id=?";
        try {
            db.execSQL(sql, new Object[] {
                    noteFolderNum, id
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Stores the path as given. On read, getBookModelByCursor prefixes the public storage
     * directory if the path lacks the storage root.
     */
    public void updateBookTextPath(String bookId, String newPath) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "update bookInfo set bookTextPath=? WHERE bookid=?";
        try {
            db.execSQL(sql, new Object[] {
                    newPath, bookId
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Returns the input books whose bookId is not yet in bookinfo. Example: input A, B, C with
     * only B stored gives A and C. An empty input is returned as an empty copy without a query.
     */
    public List<BookModel> getNeedDownloadBookInfo(List<BookModel> bookInfo){
        List<BookModel> needDownload=new ArrayList<BookModel>();
        needDownload.addAll(bookInfo);
        if(bookInfo.size()>0){
            SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
            List<String> bookArray=new ArrayList<String>();
            for(BookModel info:needDownload){
                bookArray.add(info.getBookId());
            }
            Cursor c=null;
            try {
                // One placeholder per id, with the ids bound as arguments. So the ids are never
                // pasted into the SQL text.
                String sql=String.format("select bookId from bookinfo where bookId in (%s)", inPlaceholders(bookArray.size()));
                c=db.rawQuery(sql, bookArray.toArray(new String[bookArray.size()]));
                while(c.moveToNext()){
                    BookModel remove=null;
                    // Compares ignoring case. Each returned row removes at most one model, so when
                    // the input holds the same id twice one copy can survive.
                    for(BookModel book:needDownload){
                        if(book.getBookId().equalsIgnoreCase(c.getString(0))){
                            remove=book;
                            break;
                        }
                    }
                    if(remove!=null){
                        needDownload.remove(remove);
                    }
                }
            }
            catch (Exception e) {
                e.fillInStackTrace();
            }
            finally{
                if(c!=null){
                    c.close();
                }
            }
        }
        return needDownload;
    }
    
    
    /**
     * Sets the model's id from the insert's return value. A failed insert returns -1, and that
     * value is stored as the id. Exceptions are only logged.
     */
    public void addNoteFolder(NoteFolder notefolder) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("bookId", notefolder.getBookId());
            cv.put("folderName", notefolder.getFodlerName());
            cv.put("createTime", notefolder.getCreateTime());
            cv.put("updateTime", notefolder.getUpdateTiem());
            cv.put("noteNum", notefolder.getNoteNum());
            long id = db.insert("NoteFolder", "id", cv);
            notefolder.setId((int) id);

        } catch (Exception e) {
            Log.e("ltt", e.toString());
        } finally {
           
        }
    }
    
    /**
     * Lists a book's folders. Each folder is also filled with its notes from
     * getAllNoteInfoByNoteFolderId, a second query run while this cursor is still open.
     */
    public List<NoteFolder> getNoteFoldersByBookId(String bookId){
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        List<NoteFolder> allFolders = new ArrayList<NoteFolder>();
        Cursor c = null;
        try {
            String sql = "select id,folderName,createTime,bookId,updateTime,noteNum from noteFolder where bookId= ?";
            c = db.rawQuery(sql, new String[] { bookId });
            while (c.moveToNext()) {
                NoteFolder folder = new NoteFolder();
                folder.setId(c.getInt(0));
                //由于此处的文件夹个数显示的文件夹下的数据量，
                //而不是execl文件的字段
                //因此，把所有个数用Bean方法赋值给数据
                int id=folder.getId();
                List<NoteInfo> noteInfo=getAllNoteInfoByNoteFolderId(id);
                folder.setNoteInfos(noteInfo);
                // The count comes from the notes just loaded, not the stored noteNum column. The
                // two can differ if updateFolderNum was not kept in step.
                folder.setNoteNum(noteInfo.size());
                folder.setFodlerName(c.getString(1));
                folder.setCreateTime(c.getString(2));
                folder.setBookId(c.getString(3));
                folder.setUpdateTiem(c.getString(4));
                folder.setIsSelected(false);
                allFolders.add(folder);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allFolders;
    }
    
    
    /**
     * Overwrites the stored note count of one folder.
     */
    public void updateFolderNum(int noteFolderId,int num){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        String sql="update NoteFolder set noteNum=? WHERE id=?"; 
        try {
            db.execSQL(sql, new Object[]{  
                    num,noteFolderId 
            });
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{

        }
    }
    
    /**
     * Moves notes into a folder. Example: ids "'3','5'" become update ... id in(?,?) with
     * arguments newFolderId, "3", "5". newFolderId is bound first because its placeholder comes
     * first in the statement.
     */
    public void updateFolderId(String ids,int newFolderId){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        List<String> idList=splitInValues(ids);
        String sql=String.format("update NoteInfo set noteFolderId=? WHERE id in(%s)", inPlaceholders(idList.size()));
        List<Object> params=new ArrayList<Object>();
        params.add(newFolderId);
        params.addAll(idList);
        try {
            db.execSQL(sql, params.toArray());
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{

        }
    }
    
    
    /**
     * Cloud notes go to cloudnoteinfo with noteId, import, sourceType and a fixed all-zero label
     * string. Local notes go to noteinfo with pdfId and their label tag. The rest of the columns
     * are shared.
     */
    public void addNoteInfo(NoteInfo info,boolean isCloudNote){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        try {
            ContentValues cv=new ContentValues();
            cv.put("bookId",info.getBookId());
            cv.put("content",info.getContent());
            cv.put("updateTime", info.getUpdateTime());
            cv.put("pageIndex", info.getPageIndex());
            cv.put("notePath", info.getNotePath());
            cv.put("notePostil", info.getNotePostil());
            cv.put("noteOrigin", info.getNoteOrigin());
            cv.put("noteType", info.getNoteType());
            cv.put("coord", info.getCoord());
            cv.put("lineColor",info.getLineColor());
            cv.put("lineType", info.getLineType());
            cv.put("lineWidth",info.getLineWidth());
            long newId=0;
            if(isCloudNote){
                cv.put("noteId",info.getNoteId());
                cv.put("import", info.isImport());
                cv.put("sourceType",info.getSourceType());
                cv.put("noteLabels", "000000000000000");
                newId=db.insert("cloudnoteinfo", "id", cv);
            }else{
                cv.put("pdfId", info.getPdfId());
                cv.put("noteLabels", info.getLabelStringTag());
                newId=db.insert("noteinfo", "id", cv);
            }
           
            // After a successful insert the id comes from getMaxNoteId on the same table, so the
            // model gets the id of the largest row in that table. Failures are logged, and the id
            // stays unchanged.
            if(newId>0){
                int realId=getMaxNoteId(isCloudNote);
                info.setId(realId);
            }
        } catch (Exception e) {
            Log.e("ltt", e.toString());
        }finally{
        }
    }
    
    /**
     * Inserts a resource row into noteinfo. Line style, labels and postil are not set. noteCatalog
     * is stored as text, and getNoteInfoByCursor parses it back to an int. Returns true only when
     * insert gives a positive row id.
     */
    public boolean addResource(NoteInfo resInfo) {
        boolean addSuccessfull = false;
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("bookId", resInfo.getBookId());
            cv.put("pdfId", resInfo.getPdfId());
            cv.put("content", resInfo.getContent());
            cv.put("updateTime", resInfo.getUpdateTime());
            cv.put("pageIndex", resInfo.getPageIndex());
            cv.put("notePath", resInfo.getNotePath());
            cv.put("noteOrigin", resInfo.getNoteOrigin());
            cv.put("noteType", resInfo.getNoteType());
            cv.put("coord", resInfo.getCoord());
            cv.put("noteCatalog", String.valueOf(resInfo.getNoteCatalog()));
            long res = db.insert("noteinfo", "id", cv);
            if (res > 0) {
                addSuccessfull = true;
            }
        } catch (Exception e) {
        } finally {
        }
        return addSuccessfull;
    }

    public boolean deleteResOrNotesByIds(String bookId, String ids) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = null;
        Object[] args = new Object[] { bookId };
        // Only the exact empty string deletes every note of the book except noteOrigin 1 rows.
        // null goes to the else branch, where splitInValues yields an empty id list.
        if("".equals(ids)){
            sql="delete from NoteInfo WHERE (bookId= ? and noteOrigin!=1)";
        }else{
            List<String> idList = splitInValues(ids);
            // Restricting by bookId as well means ids from another book are not deleted even if
            // listed.
            sql = String.format("delete from NoteInfo WHERE (bookId= ? and id in (%s))", inPlaceholders(idList.size()));
            List<Object> params = new ArrayList<Object>();
            params.add(bookId);
            params.addAll(idList);
            args = params.toArray();
        }
        // true means execSQL did not throw. It does not mean any row was removed.
        boolean isDeleteSuccessful = false;
        try {
            db.execSQL(sql, args);
            isDeleteSuccessful = true;
        } catch (Exception e) {
        } finally {

        }
        return isDeleteSuccessful;
    }

    /**
     * Mirrors deleteResOrNotesByIds on the cloudnoteinfo table, with the same empty-string rule
     * and the same meaning of the result.
     */
    public boolean deleteCloudResOrNotesByIds(String bookId, String ids) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "";
        Object[] args = new Object[] { bookId };
        if("".equals(ids)){
            sql="delete from CloudNoteInfo WHERE (bookId= ? and noteOrigin!=1)";
        }else{
            List<String> idList = splitInValues(ids);
            sql= String.format("delete from CloudNoteInfo WHERE (bookId= ? and id in (%s))", inPlaceholders(idList.size()));
            List<Object> params = new ArrayList<Object>();
            params.add(bookId);
            params.addAll(idList);
            args = params.toArray();
        }
        boolean isDeleteSuccessful = false;
        try {
            db.execSQL(sql, args);
            isDeleteSuccessful = true;
        } catch (Exception e) {
        } finally {

        }
        return isDeleteSuccessful;
    }
    
    /**
     * Deletes the folders and every note filed in them as one unit. Either both deletes stay or
     * neither does.
     */
    public boolean deleteNoteFolderByIds(String bookId, String ids){
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        db.beginTransaction();
        List<String> idList = splitInValues(ids);
        String placeholders = inPlaceholders(idList.size());
        List<Object> params = new ArrayList<Object>();
        params.add(bookId);
        params.addAll(idList);
        Object[] args = params.toArray();
        String sql = String.format("delete from NoteFolder WHERE (bookId= ? and id in (%s))", placeholders);
        boolean isDeleteSuccessful = false;
        try {
            // Both statements use the same id list in the same order, so one args array fits both.
            db.execSQL(sql, args);
            sql = String.format("delete from NoteInfo  WHERE (bookId= ? and noteFolderid in (%s))", placeholders);
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
            isDeleteSuccessful = true;
        } catch (Exception e) {
        } finally {
            // Commits only if setTransactionSuccessful was reached. An exception from either
            // delete rolls back both.
            db.endTransaction();
        }
        return isDeleteSuccessful;

    }
    
    /**
     * 获取一个书的所有笔记
     * @param bookId
     * @return
     */
    public ArrayList<NoteInfo> getAllNoteByBookId(String bookId){
        // Unfiled notes of a book, excluding noteOrigin 1, ordered by page.
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<NoteInfo> allNotes=new ArrayList<NoteInfo>();
        Cursor c=null;
        try {
            // A folder id of 0 or NULL both mean unfiled, so both are tested.
            String sql=NOTE_SQL+" where noteOrigin!=1 and bookId = ? and (noteFolderId = 0 or notefolderid is NULL) order by pageIndex";
            c=db.rawQuery(sql, new String[]{bookId});
            while(c.moveToNext()){
                NoteInfo noteItem=getNoteInfoByCursor(c,false);
                allNotes.add(noteItem);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        // The cast holds because the list was built as an ArrayList.
        return (ArrayList<NoteInfo>) allNotes;
    }
    
    /**
     * 获取文件夹下的所有笔记内容
     * @param noteFolderId
     * @return
     */
    public List<NoteInfo> getAllNoteInfoByNoteFolderId(int noteFolderId){
        // Returns every note in the folder whatever its noteOrigin. It also serves
        // getNoteFoldersByBookId for its counts.
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<NoteInfo> allNotes=new ArrayList<NoteInfo>();
        Cursor c=null;
        try {
            String sql=NOTE_SQL+" where  noteFolderId = ? order by pageIndex";
            c=db.rawQuery(sql, new String[]{String.valueOf(noteFolderId)});
            while(c.moveToNext()){
                NoteInfo noteItem=getNoteInfoByCursor(c,false);
                allNotes.add(noteItem);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return allNotes;
    }
    
    /**
     * Searches both content and postil. % and _ in key act as LIKE wildcards, because key is
     * wrapped in % but not escaped.
     */
    public List<NoteInfo> getNoteByBookIdAndKey(String bookId, String key){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<NoteInfo> allNotes=new ArrayList<NoteInfo>();
        Cursor c=null;
        try {
            String sql=NOTE_SQL+" where (noteOrigin!=1 and bookId = ? and (content like ? or notePostil like ?)) order by pageIndex";
            String likeKey="%"+key+"%";
            c=db.rawQuery(sql, new String[]{String.valueOf(bookId),likeKey,likeKey});
            while(c.moveToNext()){
                NoteInfo info=getNoteInfoByCursor(c,false);
                allNotes.add(info);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return allNotes;
    }
    
    /**
     * The bound arguments must follow the order of the placeholders: bookId, then type when it is
     * not 0, then start and end time. Example: type 3 with times "A,B" binds bookId, "3", "A",
     * "B".
     */
    public List<NoteInfo> getScreeningNote(String bookId,String labelStr,int type,String times){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<NoteInfo> allNotes=new ArrayList<NoteInfo>();
        ArrayList<String> paramsStr=new ArrayList<String>();
        paramsStr.add(bookId);
        
        String typeRegular="";
        Cursor c=null;
        try {
            // 0 means all note types
            if(type!=0){
                typeRegular=" and noteType = ?";
                paramsStr.add(String.valueOf(type));
            }
            String timeRegular="";
            // times must hold two comma-separated values. With only one, timeArray[1] throws, the
            // exception is caught, and an empty list is returned.
            if(!"".equals(times)){
                String[] timeArray=times.split(",");
                String startTime=timeArray[0];
                String endTime=timeArray[1];
                timeRegular=" and updateTime >= ? and updateTime <= ?";
                paramsStr.add(startTime);
                paramsStr.add(endTime);
            }

            String sql=NOTE_SQL+" where (noteOrigin!=1 and bookId = ? "+typeRegular+timeRegular+") order by pageIndex";
            int size=paramsStr.size();
            c=db.rawQuery(sql, paramsStr.toArray(new String [size] ));
            while(c.moveToNext()){
                NoteInfo info=getNoteInfoByCursor(c,false);
                allNotes.add(info);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return allNotes;
    }
    
    /**
     * Reads max(id). addBookInfo uses it to learn the id of the row it just inserted.
     */
    public int getMaxBookId(){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        int id=0;
        Cursor c=null;
        try {
            String sql="select max(id) from bookinfo";
            c=db.rawQuery(sql, null);
            while(c.moveToNext()){
                id=c.getInt(0);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return id;
    }

    /**
     * Picks the table matching addNoteInfo's target, so the id read is from the table just
     * written.
     */
    public int getMaxNoteId(boolean isCloudNote) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        int id = 0;
        Cursor c = null;
        try {
            String sql="";
            if(isCloudNote){
                sql="select max(id) from cloudnoteinfo";
            }else{
                sql="select max(id) from noteinfo";
            }
           
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                id = c.getInt(0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return id;
    }
    
    /**
     * Highest pdfId among local notes of one book. Only noteinfo is searched.
     */
    public int getMaxPdfId(String bookId) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        int id = 0;
        Cursor c = null;
        try {
            String sql = "select max(pdfid) from noteinfo where bookid=?";
            c = db.rawQuery(sql,new String[]{String.valueOf(bookId)});
            while (c.moveToNext()) {
                id = c.getInt(0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return id;
    }
    
    /**
     * Looks up by loginName and returns null when there is no row. Columns map by position: grade
     * goes to className and schoolCode to schoolId, the reverse of insertTextBookUser.
     */
    public TextBookUser getTextBookUser(String userName) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        TextBookUser textBookUser = null;
        Cursor c = null;
        try {
            String sql = "select id,loginName,realName,userCode,password,school,identityCardNumber,orgUserNumber,birthday,studySection,remark,userType,status,qq,email,telphone,createTime,updateTime,grade,userSN,userId,devSN,schoolCode,classId from textbook_user where loginName=?";
            c = db.rawQuery(sql, new String[] {
                String.valueOf(userName)
            });
            if (c.moveToNext()) {
                textBookUser = new TextBookUser();
                textBookUser.setId(c.getInt(0));
                textBookUser.setUsername(c.getString(1));
                textBookUser.setRealName(c.getString(2));
                textBookUser.setUserCode(c.getString(3));
                textBookUser.setPassword(c.getString(4));
                textBookUser.setSchoolName(c.getString(5));
                textBookUser.setIdentityCardNumber(c.getString(6));
                textBookUser.setOrgUserNumber(c.getString(7));
                textBookUser.setBirthday(c.getString(8));
                textBookUser.setStudySection(c.getString(9));
                textBookUser.setRemark(c.getString(10));
                textBookUser.setType(c.getInt(11));
                textBookUser.setState(c.getInt(12));
                textBookUser.setQq(c.getString(13));
                textBookUser.setEmail(c.getString(14));
                textBookUser.setTelphone(c.getString(15));
                textBookUser.setCreateTime(c.getString(16));
                textBookUser.setUpdateTime(c.getString(17));
                textBookUser.setClassName(c.getString(18));
                textBookUser.setUserSn(c.getString(19));
                textBookUser.setUserId(c.getString(20));
                textBookUser.setDevSN(c.getString(21));
                textBookUser.setSchoolId(c.getString(22));
                textBookUser.setClassId(c.getString(23));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return textBookUser;
    }

    /**
     * A null user is ignored. The insert's return value is not checked, and exceptions are only
     * logged.
     */
    public void insertTextBookUser(TextBookUser textBookUser) {
        if (textBookUser != null) {
            ContentValues cv = new ContentValues();
            cv.put("loginName", textBookUser.getUsername());
            cv.put("realName", textBookUser.getRealName());
            cv.put("userCode", textBookUser.getUserCode());
            cv.put("password", textBookUser.getPassword());
            cv.put("school", textBookUser.getSchoolName());
            cv.put("identityCardNumber", textBookUser.getIdentityCardNumber());
            cv.put("orgUserNumber", textBookUser.getOrgUserNumber());
            cv.put("birthday", textBookUser.getBirthday());
            cv.put("studySection", textBookUser.getStudySection());
            cv.put("remark", textBookUser.getRemark());
            cv.put("userType", textBookUser.getType());
            cv.put("status", textBookUser.getState());
            cv.put("qq", textBookUser.getQq());
            cv.put("email", textBookUser.getEmail());
            cv.put("telphone", textBookUser.getTelphone());
            cv.put("createTime", textBookUser.getCreateTime());
            cv.put("updateTime", textBookUser.getUpdateTime());
            cv.put("grade", textBookUser.getClassName());
            cv.put("userSN", textBookUser.getUserSn());
            cv.put("userId", textBookUser.getUserId());
            cv.put("devSN", textBookUser.getDevSN());
            cv.put("schoolCode", textBookUser.getSchoolId());
            cv.put("classId", textBookUser.getClassId());
            SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
            try {
                db.insert("textbook_user", null, cv);
            } catch (Exception e) {
                Log.e("DataBaseAdapter", e.toString());
            } finally {

            }
        }
    }

    /**
     * replace deletes any row that conflicts on a unique constraint, then inserts. So it works as
     * an upsert only as far as the table's constraints allow. true means no exception was thrown.
     */
    public boolean updateTextBookUser(TextBookUser textBookUser) {
        boolean success = false;
        if (textBookUser != null) {
            ContentValues cv = new ContentValues();
            cv.put("loginName", textBookUser.getUsername());
            cv.put("realName", textBookUser.getRealName());
            cv.put("userCode", textBookUser.getUserCode());
            cv.put("password", textBookUser.getPassword());
            cv.put("school", textBookUser.getSchoolName());
            cv.put("identityCardNumber", textBookUser.getIdentityCardNumber());
            cv.put("orgUserNumber", textBookUser.getOrgUserNumber());
            cv.put("birthday", textBookUser.getBirthday());
            cv.put("studySection", textBookUser.getStudySection());
            cv.put("remark", textBookUser.getRemark());
            cv.put("userType", textBookUser.getType());
            cv.put("status", textBookUser.getState());
            cv.put("qq", textBookUser.getQq());
            cv.put("email", textBookUser.getEmail());
            cv.put("telphone", textBookUser.getTelphone());
            cv.put("createTime", textBookUser.getCreateTime());
            cv.put("updateTime", textBookUser.getUpdateTime());
            cv.put("grade", textBookUser.getClassName());
            cv.put("userSN", textBookUser.getUserSn());
            cv.put("userId", textBookUser.getUserId());
            cv.put("devSN", textBookUser.getDevSN());
            cv.put("schoolCode", textBookUser.getSchoolId());
            cv.put("classId", textBookUser.getClassId());
            SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
            try {
                db.replace("textbook_user", "userId", cv);
                success = true;
            } catch (Exception e) {
                e.fillInStackTrace();
            } finally {

            }
        }
        return success;
    }

    /**
     * All notes on one page that are not in a folder, resources included, since noteOrigin is not
     * filtered.
     */
    public List<NoteInfo> getAllNoteByBookIdAndPageIndex(String bookId, int pageIndex) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        List<NoteInfo> allNotes = new ArrayList<NoteInfo>();
        Cursor c = null;
        try {
            String sql = NOTE_SQL+" where bookId=? and pageIndex=? and (notefolderid=0 or notefolderid is NULL)";
            c = db.rawQuery(sql, new String[] { bookId, String.valueOf(pageIndex) });
            while (c.moveToNext()) {
                NoteInfo item = getNoteInfoByCursor(c,false);
                allNotes.add(item);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allNotes;
    }
    
    /**
     * Filed notes on a page. Rows whose folder id is NULL fail notefolderid!=0 in SQL, so they are
     * excluded as well as 0.
     */
    public List<NoteInfo> getAllArchraveNoteByBookIdAndPageIndex(String bookId, int pageIndex) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        List<NoteInfo> allNotes = new ArrayList<NoteInfo>();
        Cursor c = null;
        try {
            String sql = NOTE_SQL+" where bookId=? and pageIndex=? and (notefolderid!=0)";
            c = db.rawQuery(sql, new String[] { bookId, String.valueOf(pageIndex) });
            while (c.moveToNext()) {
                NoteInfo item = getNoteInfoByCursor(c,false);
                allNotes.add(item);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allNotes;
    }
    
    /**
     * Returns the first type 13 note on the page, or null. The loop returns on its first pass, and
     * finally closes the cursor after the mapping.
     */
    public NoteInfo getFreedomNoteInfoByPageIndex(String bookId, int pageIndex) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        try {
            String sql = NOTE_SQL + " where notetype=13 and bookId=? and pageIndex=?";
            c = db.rawQuery(sql, new String[] {
                    bookId, String.valueOf(pageIndex)
            });
            while (c.moveToNext()) {
                return getNoteInfoByCursor(c, false);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
    
    //更新笔记种的标签信息
    public void updateNoteLabels(List<NoteInfo> noteList,String bookId){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        // Rows are matched by bookId and pdfId, not by row id. Statements run one by one without a
        // transaction, so an exception partway leaves the earlier updates in place.
        String sql="UPDATE NoteInfo SET noteLabels=? WHERE (bookid=? and pdfId=?)";
        try {
            for(NoteInfo item:noteList){
                db.execSQL(sql, new Object[]{  
                         item.getLabelStringTag(),bookId,item.getPdfId()
                });
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{

        }
    }
    
    /**
     * Rewrites the drawing and text fields of every noteinfo row sharing the note's bookId and
     * pdfId. A null info does nothing.
     */
    public void updateNoteInfo(NoteInfo info){
        if(info!=null){
            String sql="UPDATE NoteInfo SET coord=?,lineColor=?,lineType=?,lineWidth=?,notePath=?,updatetime=?,noteType=?,notePostil=?,content=? WHERE (bookid=? and pdfId=?)";
            Object[] objs=new Object[]{
                    info.getCoord(),info.getLineColor(),info.getLineType(),info.getLineWidth(),info.getNotePath(),info.getUpdateTime(),info.getNoteType(),info.getNotePostil(),info.getContent(),info.getBookId(),info.getPdfId()
            };
            SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
            try {
                db.execSQL(sql, objs);
            }
            catch (Exception e) {
                e.fillInStackTrace();
            }
            finally{

            }
        }
        
    }
    
    /**
     * Shared mapper for NOTE_SQL and CLOUD_NOTE_SQL cursors. isCloudNote must match the query
     * used, because each branch reads columns that only one of them selects.
     */
    private NoteInfo getNoteInfoByCursor(Cursor c,boolean isCloudNote){
        NoteInfo noteItem=new NoteInfo();
        noteItem.setId(c.getInt(c.getColumnIndex("id")));
        noteItem.setBookId(c.getString(c.getColumnIndex("bookId")));
        // noteFolderId exists only in NOTE_SQL, so cloud notes skip it.
        if(!isCloudNote)
            noteItem.setNoteFoldId(c.getInt(c.getColumnIndex("noteFolderId")));
        System.out.println("noteFolderId :"+noteItem.getNoteFoldId());
        noteItem.setNoteType(c.getInt(c.getColumnIndex("noteType")));
        noteItem.setContent(c.getString(c.getColumnIndex("content")));
        noteItem.setUpdateTime(c.getString(c.getColumnIndex("updateTime")));
        // noteCatalog is stored as text. An empty or unparsable value leaves the model's default.
        String catalog=c.getString(c.getColumnIndex("noteCatalog"));
        if(!TextUtils.isEmpty(catalog)){
            try {
                noteItem.setNoteCatalog(Integer.valueOf(catalog));
            } catch (Exception e) {
               
            }
        }
        
        noteItem.setPageIndex(c.getInt(c.getColumnIndex("pageIndex")));
        noteItem.setContentStartPos(c.getString(c
                .getColumnIndex("contentStartPos")));
        noteItem.setCoord(c.getString(c.getColumnIndex("coord")));
        // lineColor is read as text and parsed. A NULL column leaves the default colour.
        String strColor =c.getString(c.getColumnIndex("lineColor"));
        if(strColor!=null){
            noteItem.setLineColor(Integer.parseInt(strColor));
        }
        noteItem.setLineType(c.getInt(c.getColumnIndex("lineType")));
        noteItem.setLabelStringTag(c.getString(c.getColumnIndex("noteLabels")));
        noteItem.setNotePath(c.getString(c.getColumnIndex("notePath")));
        noteItem.setNoteOrigin(c.getInt(c.getColumnIndex("noteOrigin")));
        noteItem.setPageWidth(c.getInt(c
                .getColumnIndex("pageWidth")));
        noteItem.setPageHeight(c.getInt(c
                .getColumnIndex("pageHeight")));
        noteItem.setUserName(c.getString(c
                .getColumnIndex("userName")));
        noteItem.setPageAngle(c.getInt(c
                .getColumnIndex("pageAngle")));
        noteItem.setLineWidth(c.getInt(c
                .getColumnIndex("lineWidth")));
        noteItem.setNotePostil(c
                .getString(c.getColumnIndex("notePostil")));
        // Only file and link notes get a resource type. Links are always URL, files take the type
        // ConstantUtil derives from notePath, and every other note type gets NONE.
        if(noteItem.getNoteType()==NoteType.NoteFile.getCode()||noteItem.getNoteType()==NoteType.NoteLink.getCode()){
            ResType resType = ResType.NONE;
            if (NoteType.NoteLink.getCode() == c.getInt(c
                    .getColumnIndex("noteType"))) {
                resType = ResType.URL;
            } else {
                resType = ConstantUtil
                        .getResType(c.getString(c
                                .getColumnIndex("notePath")));
            }
            noteItem.setResType(resType.getCode());
        }else{
            noteItem.setResType(ResType.NONE.getCode());
        }
        // Cloud rows have no pdfId column, so their row id fills that field.
        // updateCloudNoteImportedState also keys on that id.
        if (isCloudNote) {
            int importInt = c.getInt(c.getColumnIndex("import"));
            noteItem.setImport(importInt == 1);
            noteItem.setSourceType(c.getInt(c
                    .getColumnIndex("SourceType")));
            noteItem.setPdfId(c.getInt(c.getColumnIndex("id")));
        } else {
            noteItem.setPdfId(c.getInt(c.getColumnIndex("pdfId")));
        }
        return noteItem;
    }
    
    /**
     * Maps label id to name for labels whose isUse is 1. Unused slots are left out.
     */
    public HashMap<Integer, String> getAllLabelInfos() {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        HashMap<Integer, String> allLabels = new HashMap<Integer, String>();
        Cursor c = null;
        try {
            String sql = "select id, labelName from LabelInfo where isUse=1";
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                allLabels.put(c.getInt(0), c.getString(1));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allLabels;
    }
    
    /**
     * Renames a label slot and sets its use flag as 1 or 0. addLabel relies on this to claim a
     * slot.
     */
    public void updateLabel(int id,String newLabel,boolean isUse){
        int isUseValue=isUse?1:0;
        String sql="update LabelInfo SET labelName=?,isUse=? WHERE id=?"; 
        Object[] objs=new Object[]{
                newLabel,isUseValue,id
        };
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        try {
            db.execSQL(sql, objs);
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{

        }
    }
    
    /**
     * Returns -1 when every slot is in use. No new LabelInfo row is ever inserted. The lookup uses
     * the readable database, and updateLabel asks for the writable one.
     */
    public int addLabel(String label){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        Cursor c=null;
        int id=-1;
        try {
            // reuse the first unused label slot
            String sql="select id from LabelInfo where isUse=0";
            c=db.rawQuery(sql, null);
            if(c.moveToNext()){
                id=c.getInt(0);
                updateLabel(id,label,true);
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{
            if(c!=null){
                c.close();
            }
        }
        return id;
    }
    
    /**
     * Left join, so the exercise is returned even without a knowledge row, with knowledge NULL. If
     * several rows match, the last one read wins. Returns null when nothing matches.
     */
    public TextBookExercise getExerciseByExerciseCode(String exerciseCode){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        Cursor c=null;
        String sql="select textbook_exercise.id, [title],[type],[exerciseCode],textbook_exercise.[knowledgeCode], textbook_knowledge.remark as knowledge,textbook_exercise.[courseCode],[difficulty],[rightAnswer],[answerTips], [studyTips],[referenceTime] from textbook_exercise left join textbook_knowledge on textbook_exercise.knowledgeCode=textbook_knowledge.knowledgeCode where exerciseCode=?";
        TextBookExercise exercise=null;
        try {
            c=db.rawQuery(sql, new String[]{String.valueOf(exerciseCode)});
            while(c.moveToNext()){
                exercise=new TextBookExercise();
                exercise.setId(c.getInt(0));
                exercise.setTitle(c.getString(1));
                exercise.setType(c.getInt(2));
                exercise.setExerciseCode(c.getString(3));
                exercise.setKnowledgeCode(c.getString(4));
                exercise.setKnowledge(c.getString(5));
                exercise.setCourseCode(c.getString(6));
                exercise.setDifficulty(c.getString(7));
                exercise.setRightAnswer(c.getString(8));
                exercise.setAnswerTips(c.getString(9));
                exercise.setStudyTips(c.getString(10));
                exercise.setReferenceTime(c.getFloat(11));
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }finally{
            if(c!=null){
                c.close();
            }
        }
        return exercise;
    }
    
    /**
     * Deletes by a comma-separated code list, parsed by splitInValues.
     */
    public void deleteExerciseByCode(String exerciseCodes) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        List<String> codeList = splitInValues(exerciseCodes);
        String sql = String
                .format("delete from textbook_exercise  WHERE exerciseCode in (%s)",
                        inPlaceholders(codeList.size()));
        try {
            db.execSQL(sql, codeList.toArray());
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Builds a tree chapter, section (SList), class index (CList), exercise (EList) from rows
     * sorted by exercisecode then orderindex. Each row is compared with the last node at each
     * level, and the first level that differs starts new nodes from there down.
     */
    public List<Chapter> getExerciseChapterList(int grade, int term, String courseCode) {
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        List<Chapter> chapters=new ArrayList<Chapter>();
        String str = "select chapter,section,classIndex,orderindex,exerciseCode from textbook_exercise where grade=? and term=? and courseCode=? order by exercisecode,orderindex";
        Cursor c = null;
        try {
            c=db.rawQuery(str, new String[]{String.valueOf(grade),String.valueOf(term),courseCode});
            while(c.moveToNext()){
                // Fresh nodes are made for every row. Only the ones needed at the level where the
                // row differs are attached; the rest are dropped.
                Chapter chapter=new Chapter();
                SList sList = new SList();
                CList cList = new CList(); 
                EList eList = new EList();
                // The first row starts the tree with one node at every level.
                if(chapters.size() == 0){
                    chapter.setChapterName(c.getString(0));
                    sList.setName(c.getString(1));
                    cList.setName(c.getString(2));
                    eList.setName(c.getString(3));
                    eList.setCode(c.getString(4));
                    
                    chapter.getsList().add(sList);
                    chapter.getsList().get(0).getcList().add(cList);
                    chapter.getsList().get(0).getcList().get(0).geteList().add(eList);
                    chapters.add(chapter);
                    
                }else {
                  Chapter lastChaper = chapters.get(chapters.size() - 1);
                  SList lastSection = lastChaper.getsList().get(
                          lastChaper.getsList().size() - 1);
                  CList lastClassIndex = lastSection.getcList().get(
                          lastSection.getcList().size() - 1);

                  String currChapterName=c.getString(0);
                  String currSectionName=c.getString(1);
                  String currClassIndexName=c.getString(2);
                  // Example: rows (C1,S1,K1,e1), (C1,S1,K2,e2), (C1,S2,K1,e3) give C1 with
                  // S1[K1[e1], K2[e2]] and S2[K1[e3]]. A chapter name that reappears after a
                  // different one starts a new chapter entry, so grouping relies on the sort
                  // keeping chapters together.
                  if(currChapterName.equals(lastChaper.getChapterName())){
                      if(currSectionName.equals(lastSection.getName())){
                          if(currClassIndexName.equals(lastClassIndex.getName())){
                              // The exercise node's name is the orderindex column and its code is
                              // the exerciseCode.
                              eList.setName(c.getString(3));
                              eList.setCode(c.getString(4));
                              
                              chapters.get(chapters.size() - 1).getsList().
                              get(chapters.get(chapters.size() - 1).getsList().size()-1).getcList()
                              .get(
                              chapters.get(chapters.size() - 1).getsList().
                              get(chapters.get(chapters.size() - 1).getsList().size()-1).getcList().
                              size()-1)
                              .geteList().add(eList);
                          }else{
                              cList.setName(currClassIndexName);
                              
                              eList.setName(c.getString(3));
                              eList.setCode(c.getString(4));
                              cList.geteList().add(eList);
                              
                              chapters.get(chapters.size() - 1).getsList().
                                                    get(chapters.get(chapters.size() - 1).getsList().size()-1).
                                                    getcList().add(cList);
                          }
                      }else{
                          sList.setName(currSectionName);
                          
                          cList.setName(currClassIndexName);
                          
                          eList.setName(c.getString(3));
                          eList.setCode(c.getString(4));
                          cList.geteList().add(eList);
                          
                          sList.getcList().add(cList);
                          
                          chapters.get(chapters.size() - 1).getsList().add(sList);
                      }
                  }else{
                      chapter.setChapterName(currChapterName);
                      
                      sList.setName(currSectionName);
                      
                      cList.setName(currClassIndexName);
                      
                      eList.setName(c.getString(3));
                      eList.setCode(c.getString(4));
                      cList.geteList().add(eList);
                      
                      sList.getcList().add(cList);
                      
                      chapter.getsList().add(sList);
                      
                      chapters.add(chapter);
                  }
                    
                    
                }
            }
            
        } catch (Exception e) {
            e.fillInStackTrace();
        }finally{
            if (c != null) {
                c.close();
            }
        }
        return chapters; 
    }
    
    /**
     * True when CloudNotePackage already holds a row for this noteId and bookId. Errors are
     * swallowed and count as false.
     */
    public boolean isInsert(String bookId, String noteId){
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        int amount=0;
        Cursor c = null;
        try {
            String sql="select count(*) from CloudNotePackage where NoteId=? and BookId=?";
            c=db.rawQuery(sql,new String[]{noteId,bookId});
            while(c.moveToNext()){
                amount=c.getInt(0);
            }
        } catch (Exception e) {
          
        }finally{
            if (c != null) {
                c.close();
            }
        }
        return amount>0?true:false;
    }

    /**
     * Inserts only packages not already stored for their book. Returns the ones actually inserted.
     * An exception stops the loop and returns those inserted up to that point.
     */
    public List<CloudNoteModel> addCloudNoteList(List<CloudNoteModel> noteList, int shareType) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        List<CloudNoteModel> insertList = new ArrayList<CloudNoteModel>();
        try {
            for (CloudNoteModel item : noteList) {
                ContentValues cv = new ContentValues();
                cv.put("BookId", item.getBookId());
                cv.put("NoteId", item.getCloudNoteId());
                cv.put("Caption", item.getCloudNoteName());
                cv.put("FileName", item.getCloudNoteFileName());
                cv.put("UserName", item.getCloudNoteAuthor());
                cv.put("createtime", item.getCloudNoteDate());
                cv.put("DownloadUrl", item.getDownloadNotesUrl());
                cv.put("state", item.getState());
                cv.put("shareType",shareType);
                //如果之前没有数据，才插入
                if(!isInsert(item.getBookId(), item.getCloudNoteId())){
                    long insertId = db.insert("CloudNotePackage", "id", cv);
                    if (insertId != -1) {
                          insertList.add(item);
                    }
                }
               
            }
        } catch (Exception e) {
            Log.e("ltt", "add error--->" + e.getMessage());
        } finally {
        }
        return insertList;
    }

    /**
     * Packages for a book and share type, excluding state 2. updateCloudNotePackageState can hide
     * a package this way without deleting it.
     */
    public List<CloudNoteModel> getAllCloudNotePackageByBookId(String bookId,int shareType) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        List<CloudNoteModel> allNoteList = new ArrayList<CloudNoteModel>();
        Cursor c = null;
        try {
            String sql = "select NoteId,Caption,BookId,UserName,FileName,DownloadUrl,createtime,state"
                    + " from CloudNotePackage where bookId = ? and shareType=? and state!=2";
            c = db.rawQuery(sql, new String[] { bookId ,String.valueOf(shareType)});
            while (c.moveToNext()) {
                CloudNoteModel noteItem = new CloudNoteModel();
                noteItem.setCloudNoteId(c.getString(c.getColumnIndex("NoteId")));
                noteItem.setCloudNoteName((c.getString(c.getColumnIndex("Caption"))));
                noteItem.setBookId((c.getString(c.getColumnIndex("BookId"))));
                noteItem.setCloudNoteAuthor(c.getString(c.getColumnIndex("UserName")));
                noteItem.setCloudNoteFileName(c.getString(c.getColumnIndex("FileName")));
                noteItem.setDownloadNotesUrl(c.getString(c.getColumnIndex("DownloadUrl")));
                noteItem.setCloudNoteDate(c.getString(c.getColumnIndex("createtime")));
                noteItem.setState(c.getInt(c.getColumnIndex("state")));
                allNoteList.add(noteItem);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allNoteList;
    }
    
    /**
     * Keyed by BookId and NoteId, the same pair isInsert checks.
     */
    public void updateCloudNotePackageState(String bookId, String noteId, int state){
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "update CloudNotePackage set state=? WHERE BookId=? and NoteId=?";
        try {
            db.execSQL(sql, new Object[] {
                    state, bookId, noteId
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Returns false only for a null argument or a thrown exception. insert's return value is not
     * checked.
     */
    public boolean addTextBookUserExercise(TextBookUserExercise textBookUserExercise) {
        boolean success = false;
        if (textBookUserExercise != null) {
            SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("sequenceNo", textBookUserExercise.getSequenceNo());
            cv.put("schoolCode", textBookUserExercise.getSchoolCode());
            cv.put("userCode", textBookUserExercise.getUserCode());
            cv.put("userName", textBookUserExercise.getUserName());
            cv.put("exerciseCode", textBookUserExercise.getExerciseCode());
            cv.put("userAnswer", textBookUserExercise.getUserAnswer());
            cv.put("rightAnswer", textBookUserExercise.getRightAnswer());
            cv.put("isAnswerRight", textBookUserExercise.getIsAnswerRight());
            cv.put("startTime", textBookUserExercise.getStartTime());
            cv.put("endTime", textBookUserExercise.getEndTime());
            cv.put("usedTime", textBookUserExercise.getUsedTime());
            // An answer is made when it is saved; getStudResult takes the latest by createTime.
            cv.put("createTime", textBookUserExercise.getUpdateTime());
            cv.put("updateTime", textBookUserExercise.getUpdateTime());
            cv.put("isupload", textBookUserExercise.getIsUpload());
            try {
                db.insert("textbook_user_exercise", null, cv);
                success = true;
            } catch (Exception e) {
                e.fillInStackTrace();
            } finally {

            }
        }
        return success;
    }
    
    /**
     * Sets isupload to 0 on every row with the sequence number. It starts as true and turns false
     * only if update throws.
     */
    public boolean updateTextBookUserExerciseIsUpLoad(String sequenceNo) {
        boolean success = true;
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isupload", 0);
        try {
            db.update("textbook_user_exercise", cv, "sequenceNo = ?",
                    new String[] {
                            sequenceNo
                    });
        } catch (Exception e) {
            e.fillInStackTrace();
            success = false;
        } finally {

        }
        return success;
    }
    
    /**
     * Filters rows only by the isupload value. Rows come in the database's own order.
     */
    public List<TextBookUserExercise> getTextBookUserExercise(String userCode,
            String courseCode, int isUpload) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        List<TextBookUserExercise> textBookUserExercise = new ArrayList<TextBookUserExercise>();
        String str = "select schoolCode,sequenceNo,userCode,userName,exerciseCode,startTime,endTime,usedTime,userAnswer,rightAnswer,isAnswerRight,updateTime from textbook_user_exercise where isupload=?";
        Cursor c = null;
        try {
            c = db.rawQuery(str, new String[] {
                String.valueOf(isUpload)
            });
            while (c.moveToNext()) {
                TextBookUserExercise userExercise = new TextBookUserExercise();
                userExercise.setSchoolCode(c.getString(0));
                userExercise.setSequenceNo(c.getString(1));
                userExercise.setUserCode(c.getString(2));
                userExercise.setUserName(c.getString(3));
                userExercise.setExerciseCode(c.getString(4));
                userExercise.setStartTime(c.getString(5));
                userExercise.setEndTime(c.getString(6));
                userExercise.setUsedTime(c.getInt(7));
                userExercise.setUserAnswer(c.getString(8));
                userExercise.setRightAnswer(c.getString(9));
                userExercise.setIsAnswerRight(c.getInt(10));
                userExercise.setUpdateTime(c.getString(11));
                textBookUserExercise.add(userExercise);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return textBookUserExercise;
    }
    
    /**
     * Each element is converted with fastjson into TextBookExercise and upserted with replace. A
     * null array returns false and an empty one returns true. The first failure returns false at
     * once, and earlier rows stay written.
     */
    public boolean saveTextBookExercise(JSONArray arrays) {
        boolean success = false;
        if (arrays != null) {
            SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
            for (int i = 0; i < arrays.size(); i++) {
                TextBookExercise exercise = arrays.getObject(i, TextBookExercise.class);
                ContentValues cv = new ContentValues();
                cv.put("creatorName", exercise.getCreatorName());
                cv.put("referenceTime", exercise.getReferenceTime());
                cv.put("score", exercise.getScore());
                cv.put("studySection", exercise.getStudySection());
                cv.put("grade", exercise.getGrade());
                cv.put("term", exercise.getTerm());
                cv.put("knowledgeCode", exercise.getKnowledgeCode());
                cv.put("courseCode", exercise.getCourseCode());
                cv.put("exerciseCode", exercise.getExerciseCode());
                cv.put("chapter", exercise.getChapter());
                cv.put("section", exercise.getSection());
                cv.put("classIndex", exercise.getClassIndex());
                cv.put("title", exercise.getTitle());
                cv.put("orderIndex", exercise.getOrderIndex());
                cv.put("difficulty", exercise.getDifficulty());
                cv.put("type", exercise.getType());
                cv.put("rightAnswer", exercise.getRightAnswer());
                cv.put("status", exercise.getStatus());
                cv.put("remark", exercise.getRemark());
                cv.put("createTime", exercise.getCreateTime());
                // The model's lastupdatetime goes into updateTime. getLastUpdateT reads the
                // maximum of this column.
                cv.put("updateTime", exercise.getLastupdatetime());
                cv.put("answerTips", exercise.getAnswerTips());
                cv.put("studyTips", exercise.getStudyTips());
                try {
                    db.replace("textbook_exercise", null, cv);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    return success;
                } finally {                    
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * Attachments of one exercise in the database's own order. orderIndex is returned but not used
     * for sorting.
     */
    public List<TextBookExerciseAttachment> getAttachmentsByCode(String exerciseCode) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        List<TextBookExerciseAttachment> attachments = new ArrayList<TextBookExerciseAttachment>();
        String sql = "select filePath, orderIndex, fileType from textbook_exercise_attachment where exerciseCode=?";
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[] {
                exerciseCode
            });
            while (c.moveToNext()) {
                TextBookExerciseAttachment attachment = new TextBookExerciseAttachment();
                attachment.setFilePath(c.getString(0));
                attachment.setOrderIndex(c.getInt(1));
                attachment.setFileType(c.getInt(2));
                attachments.add(attachment);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return attachments;
    }
    
    /**
     * Stores the flag as 1 or 0. getNoteInfoByCursor treats only 1 as imported.
     */
    public void updateCloudNoteImportedState(int id, boolean isImported) {
        int state = isImported ? 1 : 0;
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "update CloudNoteInfo set import=? WHERE id=?";
        try {
            db.execSQL(sql, new Object[] {
                    state, id
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Same flag for several cloud notes. The ids come as a comma-separated string parsed by
     * splitInValues, and the state is bound first.
     */
    public void updateMutiCloudNoteImportedState(String ids, boolean isImported) {
        int state = isImported ? 1 : 0;
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        List<String> idList = splitInValues(ids);
        String sql = String.format("update CloudNoteInfo set import=? WHERE id in (%s)", inPlaceholders(idList.size()));
        List<Object> params = new ArrayList<Object>();
        params.add(state);
        params.addAll(idList);
        try {
            db.execSQL(sql, params.toArray());
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Cloud notes of one downloaded package, in page order, mapped with the cloud branch of
     * getNoteInfoByCursor.
     */
    public ArrayList<NoteInfo> getAllCloudNoteByBookIdAndNoteId(String bookId,String cloudId) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        List<NoteInfo> allCloudNotes = new ArrayList<NoteInfo>();
        Cursor c = null;
        try {
            String sql = CLOUD_NOTE_SQL + " where bookId=? and noteId=? order by pageIndex";
            c = db.rawQuery(sql,
                    new String[] {
                            bookId, cloudId
                    });
            while (c.moveToNext()) {
                NoteInfo noteItem = getNoteInfoByCursor(c,true);
                allCloudNotes.add(noteItem);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return (ArrayList<NoteInfo>) allCloudNotes;
    }

    /**
     * Sets the character at position labelId of every note's label string to '0'. Example:
     * "110100" with labelId 2 becomes "1" + "0" + "0100" = "100100". Every noteinfo row is
     * touched, and each deleted label is cleared in turn.
     */
    public void updateDeletedNoteLabels(List<LabelInfo> deletedLabels) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            String sql = "update noteinfo set noteLabels=subStr(noteLabels,1,?)||'0'||substr(noteLabels,?)";
            for (LabelInfo labelItem : deletedLabels) {
                db.execSQL(sql, new Integer[] {
                        labelItem.getLabelId()-1,labelItem.getLabelId()+1
                });
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Counts a user's results for one class index. Total is the number of exercises found.
     * Unanswered, right and wrong are counted from the joined answer, and rows whose isanswerright
     * is neither "1" nor "0" count only in the total.
     */
    public StudResult getStudResult(String chapter, String section,
            String classindex, String userCode, String corseCode, int grade,
            int term) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        StudResult result = new StudResult();
        // The subquery keeps one answer per exercise. With max() in an aggregate query, SQLite
        // takes the bare columns from the row holding the maximum createTime. The left join keeps
        // exercises never answered, with a NULL useranswer.
        String sql = "select textbook_exercise.exercisecode, orderIndex, textbook_exercise.rightAnswer, useranswer,isanswerright from textbook_exercise left join (select *,max(createTime) from textbook_user_exercise where usercode=? group by exerciseCode ) a on textbook_exercise.[exerciseCode]=a.exercisecode where grade=? and term=? and coursecode=? and chapter=? and section=? and classIndex=? order by textbook_exercise.exercisecode,orderindex ";
        try {
            c = db.rawQuery(sql, new String[] {
                    userCode, String.valueOf(grade), String.valueOf(term), corseCode, chapter,section,classindex
            });
            // Example: five exercises, two never answered, two right and one wrong give total 5,
            // notAnswer 2, right 2, error 1.
            result.setTotalNum(c.getCount());
            while (c.moveToNext()) {
              TextBookUserExercise tbe = new TextBookUserExercise();
              tbe.setExerciseCode(c.getString(0));
              // The exercise name field receives orderIndex.
              tbe.setExerciseName(c.getString(1));
              tbe.setRightAnswer(c.getString(2));
              tbe.setUserAnswer(c.getString(3));
              if (tbe.getUserAnswer() == null) {
                  result.setNotAnswerNum(result.getNotAnswerNum() + 1);
              } else if("1".equals(c.getString(4))) {
                  result.setRightNum(result.getRightNum() + 1);
              }else if("0".equals(c.getString(4))) {
                  result.setErrorNum(result.getErrorNum() + 1);
              }
              result.geteList().add(tbe);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    
    /**
     * Returns the empty string when no catalog has the id.
     */
    public String getCatalogNameById(long catalogId) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        String sql = "select catalogName from CatalogInfo where id=?";
        String catalogName = "";
        try {
            c = db.rawQuery(sql, new String[] {
                String.valueOf(catalogId)
            });
            while (c.moveToNext()) {
                catalogName = c.getString(0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return catalogName;
    }
    
    /**
     * Newest updatetime among stored exercises for a course, grade and term. The aggregate always
     * gives one row, which holds NULL when nothing matches.
     */
    public String getLastUpdateT(String courseCode, int grade, int term) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        String sql = "select max(updatetime) from textbook_exercise where courseCode=? and grade=? and term=?";
        String updateTime = "";
        try {
            c = db.rawQuery(sql, new String[] {
                    courseCode, String.valueOf(grade), String.valueOf(term)
            });
            while (c.moveToNext()) {
                updateTime = c.getString(0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return updateTime;
    }

    /**
     * Chapter, section and class index of the user's most recent answer, by endtime. An empty
     * exercise object is returned when none exists, never null.
     */
    public TextBookExercise getLastExerciseStatu(String userCode, String courseCode, int grade,int term){
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        TextBookExercise exercise = new TextBookExercise();
        String sql = "select chapter,section,classIndex from textbook_user_exercise join textbook_exercise on textbook_user_exercise.[exerciseCode]=textbook_exercise.exerciseCode where usercode=? and courseCode=? and grade=? and term=? order by textbook_user_exercise.endtime desc limit 1";
        try {
            c = db.rawQuery(sql, new String[] {userCode, courseCode, String.valueOf(grade), String.valueOf(term) });
            while (c.moveToNext()) {
                exercise.setChapter(c.getString(0));
                exercise.setSection(c.getString(1));
                exercise.setClassIndex(c.getString(2));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exercise;
    }

    /**
     * Latest answer by endtime. getStudResult picks by createTime instead, so the two can
     * disagree. Returns an empty object when no answer exists.
     */
    public TextBookUserExercise getLatestAnswerDtl(String userCode, String exerciseCode) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        TextBookUserExercise userExercise = new TextBookUserExercise();
        String sql = "select sequenceNo,schoolCode,userCode,userName,userAnswer,exercisecode,rightAnswer,isanswerright,startTime,endTime,createTime,usedTime,updateTime from textbook_user_exercise where usercode=? and exercisecode=? order by textbook_user_exercise.endtime desc limit 1";
        try {
            c = db.rawQuery(sql,new String[] { userCode, exerciseCode });
            while (c.moveToNext()) {                
                userExercise.setSequenceNo(c.getString(0));
                userExercise.setSchoolCode(c.getString(1));
                userExercise.setUserCode(c.getString(2));
                userExercise.setUserName(c.getString(3));
                userExercise.setUserAnswer(c.getString(4));
                userExercise.setExerciseCode(c.getString(5));
                userExercise.setRightAnswer(c.getString(6));
                userExercise.setIsAnswerRight(c.getInt(7));
                userExercise.setStartTime(c.getString(8));
                userExercise.setEndTime(c.getString(9));
                userExercise.setCreateTime(c.getString(10));
                userExercise.setUsedTime(c.getInt(11));
                userExercise.setUpdateTime(c.getString(12));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return userExercise;
    }
    
    /**
     * Upserts one attachment row with replace. Failures are swallowed.
     */
    public void saveTextBookExerciseAtta(TextBookExerciseAttachment attachment){
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues attaValues = new ContentValues();
        attaValues.put("exerciseId", attachment.getExerciseId());
        attaValues.put("exerciseCode", attachment.getExerciseCode());
        attaValues.put("itemId", attachment.getItemId());
        attaValues.put("itemLetter", attachment.getItemLetter());
        attaValues.put("filePath", attachment.getFilePath());
        attaValues.put("orderIndex", attachment.getOrderIndex());
        attaValues.put("fileType", attachment.getFileType());
        attaValues.put("fileProperties", attachment.getFileProperties());
        attaValues.put("downloadStatus", attachment.getDownloadStatus());
        try {
            db.replace("textbook_exercise_attachment", null, attaValues);
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {}
    }
    
    /**
     * Removes the package record only. The notes it brought into cloudnoteinfo are deleted
     * separately through deleteCloudResOrNotesByIds.
     */
    public void deleteCloudNotePackage(String bookId,String noteId){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        String sql="delete from CloudNotePackage WHERE BookId=? and NoteId=?";
        try {
            db.execSQL(sql, new Object[]{  
                    bookId,noteId
            });
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{

        }
    }
    
    /**
     * Stores a log row, and its upload value decides whether getLogInfosByNumber picks it up.
     * Failures are only printed.
     */
    public void addLogInfo(LogInfo logInfo){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        try {
            ContentValues cv=new ContentValues();
            cv.put("username", logInfo.getUserName());
            cv.put("bookname",logInfo.getBookName());
            cv.put("type",logInfo.getType());
            cv.put("time",logInfo.getTime());
            cv.put("content",logInfo.getContent());
            cv.put("message",logInfo.getMessage());
            cv.put("pageIndex",logInfo.getPageIndex());
            cv.put("coord",logInfo.getCoord());
            cv.put("addition",logInfo.getAddition());
            cv.put("addition_type",logInfo.getAdditionType());
            cv.put("upload",logInfo.getUpload());
            cv.put("status",logInfo.getStatus());
            db.insert("loginfo", "id", cv);
        } catch (Exception e) {
          e.printStackTrace();
        }finally{

        }
    }
    
    /**
     * Upserts with replace and stores the returned row id, cast to int, on the model. Returns 0 if
     * an exception was thrown before the assignment.
     */
    public long addExercisePage(ExercisePage exercisePage){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        long id=0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("bookId", exercisePage.getBookId());
            cv.put("exerciseCode", exercisePage.getExerciseCode());
            cv.put("start_page", exercisePage.getStartPage());
            cv.put("end_page", exercisePage.getEndPage());
            cv.put("updatetime", exercisePage.getLastUpdateTime());
            id=db.replace("exercise_page", "id", cv);
            exercisePage.setId((int) id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return id;
    }
    
    /**
     * Joins on the first 11 characters of the exercise code matching exercise_page.exerciseCode.
     * Takes the lowest exercise code starting on that page. Returns null when nothing matches or
     * the query fails.
     */
    public TextBookExercise getExerciseByPage(String bookId,int currPage){
        SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
        Cursor c=null;
        TextBookExercise exercise=null;
        try {
           String sql= "select  chapter,section,classIndex from textbook_exercise join exercise_page on substr(textbook_exercise.[exerciseCode],1,11)=exercise_page.exerciseCode "
                   + " where bookid=? and start_page=? order by textbook_exercise.exerciseCode limit 1 "; 
           c=db.rawQuery(sql, new String[]{bookId,String.valueOf(currPage)});
           while(c.moveToNext()){
               exercise=new TextBookExercise();
               exercise.setChapter(c.getString(0));
               exercise.setSection(c.getString(1));
               exercise.setClassIndex(c.getString(2));
           }
        } catch (Exception e) {
            e.fillInStackTrace();
            return null;
        }finally{
            if(c!=null){
                c.close();
            }
        }
        return exercise;
    }
    
    /**
     * Reloads full book rows, counts included, for the given models' ids. Rows come in the
     * database's order, and ids not stored are simply absent.
     */
    public List<BookModel> getBookInfosByIds(List<BookModel> books){
        List<BookModel> allBookInfo=new ArrayList<BookModel>();
        if(books!=null&&books.size()>0){
            SQLiteDatabase db=mDBOpenHelper.getReadableDatabase();
            List<String> bookIds=new ArrayList<String>();
            for(BookModel book:books){
                bookIds.add(book.getBookId());
            }
            Cursor c=null;
            try {
                String sql=BOOK_SQL+String.format(" where bookinfo.bookId in (%s) ", inPlaceholders(bookIds.size()));
                c=db.rawQuery(sql, bookIds.toArray(new String[bookIds.size()]));
                while(c.moveToNext()){
                    BookModel book=getBookModelByCursor(c);
                    allBookInfo.add(book);
                }
            }
            catch (Exception e) {
                e.fillInStackTrace();
            }
            finally{
                if(c!=null){
                    c.close();
                }
            }
        }
        return allBookInfo;
    }

    /**
     * Stamps the current date onto the model first, then upserts the row. So both the caller's
     * object and the table carry the new time.
     */
    public void updateExerciseState(ExerciseState exeState) {
        exeState.setLastUpdateTime(ConstantUtil.getCurrentDate());
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            String sql="replace into exercise_state(courseCode,grade,term,lastupdatTime,state)values(?,?,?,?,?)";
            db.execSQL(sql, new Object[]{exeState.getCourseCode(),exeState.getGrade(),exeState.getTerm(),exeState.getLastUpdateTime(),exeState.getState()});
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
        }
    }

    /**
     * Last update time of a course, grade and term whose state is not 0. Returns the empty string
     * when there is none, and the last row wins if there are several.
     */
    public String getNotFinishExerciseTime(String courseCode, int grade, int term) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        String lastTime = "";
        try {
            String sql="select lastupdatTime from exercise_state where courseCode=? and grade=? and term=? and state!=0";
            c=db.rawQuery(sql, new String[]{courseCode,String.valueOf(grade),String.valueOf(term)});
            while(c.moveToNext()){
                lastTime=c.getString(0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return lastTime;
    }
    
    /**
     * The read position is kept in the recentNo column. getBookModelByCursor also reads that
     * column as recentNo.
     */
    public void updateReadIndex(String bookId, int readIndex) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "UPDATE bookInfo SET recentNo=? WHERE bookid=?";
        try {
            db.execSQL(sql, new Object[] {
                    readIndex, bookId
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Returns 0 when the book is absent.
     */
    public int getReadIndex(String bookId) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        int readIndex = 0;
        try {
            String sql = "select recentNo from bookInfo where bookid=?";
            c = db.rawQuery(sql, new String[] {
                String.valueOf(bookId)
            });
            while (c.moveToNext()) {
                readIndex = c.getInt(0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return readIndex;
    }
    
    /**
     * Up to number rows with upload 0. After sending them, a caller marks them with updateLogState
     * so they are not fetched again.
     */
    public List<LogInfo> getLogInfosByNumber(int number) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        List<LogInfo> allLogs = new ArrayList<LogInfo>();
        try {
            String sql = "select * from loginfo where upload=0 limit ?";
            c = db.rawQuery(sql, new String[] {
                String.valueOf(number)
            });
            while (c.moveToNext()) {
                LogInfo logItem = getLogInfoByCursor(c);
                allLogs.add(logItem);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allLogs;
    }
    
    /**
     * Maps columns by name, so it works with the select * used above.
     */
    private LogInfo getLogInfoByCursor(Cursor c) {
        LogInfo logItem = new LogInfo();
        logItem.setId(c.getInt(c.getColumnIndex("id")));
        logItem.setUserName(c.getString(c.getColumnIndex("username")));
        logItem.setUserName(c.getString(c.getColumnIndex("username")));
        logItem.setBookName(c.getString(c.getColumnIndex("bookname")));
        logItem.setType(c.getString(c.getColumnIndex("type")));
        logItem.setTime(c.getString(c.getColumnIndex("time")));
        logItem.setContent(c.getString(c.getColumnIndex("content")));
        logItem.setMessage(c.getString(c.getColumnIndex("message")));
        logItem.setPageIndex(c.getInt(c.getColumnIndex("pageIndex")));
        logItem.setCoord(c.getString(c.getColumnIndex("coord")));
        logItem.setAdditionType(c.getString(c.getColumnIndex("addition_type")));
        logItem.setAddition(c.getString(c.getColumnIndex("addition")));
        logItem.setUpload(c.getInt(c.getColumnIndex("upload")));
        logItem.setStatus(c.getString(c.getColumnIndex("status")));
        return logItem;
    }
    
    /**
     * Marks each log as uploaded by id, one statement per log. A null or empty list returns before
     * touching the database.
     */
    public void updateLogState(List<LogInfo> logs) {
        if(logs==null||logs.isEmpty())return;
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        String sql = "UPDATE loginfo SET upload=1 WHERE id=?";
        try {
            for (LogInfo logItem : logs) {
                db.execSQL(sql, new Object[] {
                    logItem.getId()
                });
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {

        }
    }
    
    /**
     * Moves every book in state 0, 1, 2 or 7 to the cancelled state value from xUtils HttpHandler.
     * Books in other states keep theirs.
     */
    public void setAllBookInfosToPauseState(){
        SQLiteDatabase db=mDBOpenHelper.getWritableDatabase();
        String sql="update bookInfo set bookState=? WHERE bookState=0 or bookState=1 or bookState=2 or bookState=7";
        try {
            db.execSQL(sql, new Object[]{ HttpHandler.State.CANCELLED.value() });
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        finally{

        }
    }
    
    /**
     * Returns the new row id, or -1 when insert fails or an exception is caught.
     */
    public long addResCatalog(ResourceCatalog catalog) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        long newId = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("bookId", catalog.getBookId());
            cv.put("catalogName", catalog.getName());
            cv.put("start_page", catalog.getStartPage());
            cv.put("parentId", catalog.getParentId());
            newId = db.insert("textbook_catalogInfo", "id", cv);
        } catch (Exception e) {
            Log.e("ltt", e.toString());
        } finally {

        }
        return newId;
    }
    
    /**
     * Largest id in textbook_catalogInfo, across all books.
     */
    public int getMaxParentId() {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        int id = 0;
        Cursor c = null;
        try {
            String sql = "select max(id) from textbook_catalogInfo";
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                id = c.getInt(0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return id;
    }
    
    /**
     * Flat list of a book's resource catalogs. Level and children are not set here.
     */
    public List<ResourceCatalog> getAllResourceCatalogByBookId(String bookId) {
        List<ResourceCatalog> resoueceCatalogs = new ArrayList<ResourceCatalog>();
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select id,bookId,catalogName,start_page,end_page,parentId,orderNo from textbook_catalogInfo where bookid=? ";
            cursor = db.rawQuery(sql, new String[] { bookId });
            while (cursor.moveToNext()) {
                ResourceCatalog ca = new ResourceCatalog();
                ca.setId(cursor.getInt(0));
                ca.setBookId(cursor.getString(1));
                ca.setName(cursor.getString(2));
                ca.setStartPage(cursor.getInt(3));
                ca.setEndPage(cursor.getInt(4));
                ca.setParentId(cursor.getInt(5));
                resoueceCatalogs.add(ca);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resoueceCatalogs;
    }
    
    /**
     * Depth-first build of the catalog tree. Each node's children are loaded by a recursive call
     * with its id as parentid and level+1, while this level's cursor stays open. Example: calling
     * with level 0 puts 0 on the given parent's children and 1 on their children.
     */
    public List<ResourceCatalog> getAllResourceCatalogByBookId(String bookId,int parentid,int level) {
        List<ResourceCatalog> resoueceCatalogs = new ArrayList<ResourceCatalog>();
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select id,bookId,catalogName,start_page,end_page,parentId,orderNo from textbook_catalogInfo where bookid=? and parentId=?";
            cursor = db.rawQuery(sql, new String[] { bookId ,String.valueOf(parentid)});
            while (cursor.moveToNext()) {
                ResourceCatalog ca = new ResourceCatalog();
                ca.setId(cursor.getInt(0));
                ca.setBookId(cursor.getString(1));
                ca.setName(cursor.getString(2));
                ca.setStartPage(cursor.getInt(3));
                ca.setEndPage(cursor.getInt(4));
                ca.setParentId(cursor.getInt(5));
                ca.setLevel(level);
                ca.setChild(getAllResourceCatalogByBookId(bookId, ca.getId(), level+1));
                resoueceCatalogs.add(ca);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resoueceCatalogs;
    }
    
    /**
     * Resources filed under one catalog, using the same type and origin rule as getAllResByBookId.
     * Each is tagged with the caller's level so it can sit beside the catalog nodes of that depth.
     */
    public List<NoteInfo> getAllNoteInfoByNoteCatalog(String bookId, int noteCatalog,int level) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        List<NoteInfo> allRes = new ArrayList<NoteInfo>();
        Cursor c = null;
        try {
            String sql = NOTE_SQL+" where (notetype=11 or notetype=14) and noteOrigin=1 and bookId= ? and noteCatalog=? order by pageIndex";
            c = db.rawQuery(sql, new String[] { bookId,String.valueOf(noteCatalog)});
            while (c.moveToNext()) {
                NoteInfo item = getNoteInfoByCursor(c, false);
                item.setLevel(level);
                allRes.add(item);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allRes;
    }
    
    /**
     * 根据笔记特征，判断是否已经插入到数据库种
     * @param info
     * @return
     */
    public boolean isExistNoteInfo(NoteInfo info) {
        // A note counts as present when bookId, noteType, pageIndex and coord all match an
        // existing row. Content is not compared. Errors give false.
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor c = null;
        boolean isExisted=false;
        try {
            String sql = "select count(*) from noteinfo  where bookId= ? and noteType=? and pageIndex=? and coord=? ";
            c = db.rawQuery(sql, new String[] { info.getBookId(), String.valueOf(info.getNoteType()),String.valueOf(info.getPageIndex()),info.getCoord()});
            while (c.moveToNext()) {
                return c.getInt(0)>0?true:false;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isExisted;
    }

    /**
     * Splits on commas, trims each part, strips one pair of surrounding single quotes and turns
     * doubled quotes into one. Empty parts are dropped. Example: "'a', 'b''c', ,d" gives a, b'c,
     * d. Values must not contain commas, because splitting happens before unquoting.
     */
    private static List<String> splitInValues(String values) {
        List<String> items = new ArrayList<String>();
        if (values == null) {
            return items;
        }
        for (String part : values.split(",")) {
            String item = part.trim();
            if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1).replace("''", "'");
            }
            if (item.length() > 0) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns count question marks joined by commas. Example: 3 gives "?,?,?" and 0 gives "".
     * Callers must bind exactly count values.
     */
    private static String inPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }
    
}
