/*
 * Holds one annotation on a textbook page and turns its coord string into drawing geometry based
 * on noteType. getPointF, getLineRectF and getRectF each parse coord on demand, and the last two
 * share the cached rectF and lineRectFList fields. Because of that sharing, the order in which
 * they are first called changes what getRectF returns. Parcelling carries only id, bookId, pdfId,
 * content and notePath. Equality and hashing use pdfId and bookId, and sorting uses pageIndex. The
 * nested enums map stored int codes to constants, and an unknown code falls back to a default
 * constant.
 */
package com.ixneren.etextbook.model;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteInfo implements Parcelable,Comparable<NoteInfo> {
    //数据库id
    private int id;
     //书藉Id
    private String bookId;
    //笔记id
    private String noteId;
    //所属文件夹Id
    private int noteFoldId;
    //文档id
    private int pdfId;
    //笔记类型, 取值见 NoteType
    private int noteType;
    //自由笔记的文本内容
    private String content = "";
    //笔记更新时间
    private String updateTime;
    //笔记分类
    private int noteCatalog;
    //笔记页码
    private int pageIndex;
    //文本起始位置
    private String contentStartPos ="";
    //笔记坐标
    private String coord = "";
    //自由画笔颜色
    private int lineColor;
    //线型, 取值见 LineType
    private int lineType;
    //自由画笔线的宽度
    private int lineWidth;
    //笔记标签
    private String noteLabels = "000000000000000";
    //笔记标签对应的内容
    private HashMap<Integer, String> labelMap ;
    //标签集合
    private List<LabelInfo> lableInfos;
    //笔记路径(默认值为空)
    private String notePath = "";
    //批注内容
    private String notePostil;
    //页面旋转角度
    private int pageAngle;
    //笔记来源
    private int noteOrigin;
    //页面宽
    private int pageWidth;
    //页面高
    private int pageHeight;
    //用户名称；
    private String userName;

    private int resType;

    //是否被选中
    private boolean isSelected = false;
    //是否显示播放器
    private boolean isShowPlayer = false;
    /**
     * Union of the parsed line rectangles, or a fixed-size box for point-style notes. It is null
     * until getRectF or getLineRectF first fills it, and neither method rebuilds it later.
     */
    private RectF rectF;
    /**
     * Per-line rectangles parsed by getLineRectF. Once this list is non-null it is returned as is,
     * so later changes to coord or noteType are not reflected.
     */
    private ArrayList<RectF> lineRectFList;
    /**
     * Point parsed by getPointF. It is replaced only when the trimmed coord splits into exactly
     * two parts; otherwise the earlier value stays.
     */
    private PointF pointF;
    //是否为导入的笔记 默认为false
    private boolean isImport = false;
    //创建笔记的终端
    private int sourceType = SourceType.AndroidPad.getCode();

    public NoteInfo() {
    }
    private int level;//层级
    private boolean isPostilClick = false;
    /**
     * Reads fields in exactly the order writeToParcel writes them. Every other field keeps its
     * initializer, for example noteType 0, coord "" and sourceType 201.
     */
    public NoteInfo(Parcel source) {
        id = source.readInt();
        bookId = source.readString();
        pdfId = source.readInt();
        content = source.readString();
        notePath = source.readString();
    }
    public String getNoteId() {
        return noteId;
    }
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
    public boolean isImport() {
        return isImport;
    }
    public void setImport(boolean isImport) {
        this.isImport = isImport;
    }
    /**
     * Expects coord as "x,y" with an optional trailing ';'. For example, "12.5,30;" becomes
     * "12.5,30" and then x=12.5, y=30. A null or empty coord returns null.
     */
    public PointF getPointF() {
        String tempCoord = getCoord();
        if ((tempCoord != null) && (tempCoord.length() != 0)) {
            if(tempCoord.substring(tempCoord.length() -1 , tempCoord.length()).compareTo(";")==0){
                tempCoord = tempCoord.substring(0, tempCoord.length()-1);
            }
            // A single remaining character, such as "5", is not split, and the previous pointF is
            // returned.
            if (tempCoord.length()>1){
                String[] temp = tempCoord.split(",");
                if(temp.length ==2){
                    pointF = new PointF();
                    // If y fails to parse after x succeeded, the new point keeps x and has y=0,
                    // because the exception is swallowed.
                    try {
                        pointF.x = Float.valueOf(temp[0]);
                        pointF.y = Float.valueOf(temp[1]);
                    } catch (Exception e) {
                        // TODO 记录错误
                    }
                }
            }
            return pointF;
        }
        return null;
    }
    /**
     * Builds the list only on the first call and caches it. Underline, highlight and addition-note
     * types get one rectangle per ';'-separated "left,top,right,bottom" group. Every other type
     * gets an empty list and an empty rectF.
     */
    public ArrayList<RectF> getLineRectF() {
        if(lineRectFList == null){
            lineRectFList = new ArrayList<RectF>();
            // rectF starts empty, so the first union copies the first rectangle and each later
            // union only grows it. Calling this before getRectF on a file, link or text-box note
            // leaves rectF as this empty rect, and getRectF then returns it without parsing.
            rectF= new RectF();
            if ((noteType == NoteType.NoteUnderLine.getCode()) || (noteType == NoteType.NoteHighLight.getCode()) || (noteType == NoteType.NoteAdditionNote.getCode())) {
                String  tempCoord = getCoord();
                // coord must be non-null here, because a null set through setCoord would make
                // length() throw.
                if(tempCoord.length() > 0 && tempCoord.substring(tempCoord.length() -1 , tempCoord.length()).compareTo(";")==0){
                    tempCoord = tempCoord.substring(0, tempCoord.length()-1);
                }
                String[] temp = tempCoord.split(";");
                for (int i = 0; i < temp.length; i++){
                    String[] rectString = temp[i].split(",");
                    // Groups that do not have exactly four numbers are skipped and do not affect
                    // rectF.
                    if(rectString.length ==4){
                        RectF  tempRect = new RectF();
                        try {
                            tempRect.left = Float.valueOf(rectString[0]);
                            tempRect.top = Float.valueOf(rectString[1]);
                            tempRect.right = Float.valueOf(rectString[2]);
                            tempRect.bottom = Float.valueOf(rectString[3]);
                        } catch (Exception e) {
                            // TODO 记录错误
                        }
                        // A group whose later number failed to parse is still added, with the
                        // fields that did parse and zeros for the rest.
                        lineRectFList.add(tempRect);
                        // For example, "10,20,110,40;10,50,90,70" gives two rectangles and rectF =
                        // (10,20,110,70).
                        rectF.union(tempRect);
                    }
                }
            }
        }
        return lineRectFList;
    }
    /**
     * Computes the bounds once and caches them in rectF. File and link notes get a box from a
     * point, underline and highlight notes get their line union, and text boxes get a small box.
     * Other types, including addition notes unless getLineRectF ran earlier, get null.
     */
    public RectF getRectF() {
        if (rectF == null) {
            if ((noteType == NoteType.NoteFile.getCode()) || (noteType == NoteType.NoteLink.getCode())) {
                String  tempCoord = getCoord();
                // Needs at least three characters, so that "x,y" can hold both numbers.
                if (tempCoord.length()>2){
                    if(tempCoord.substring(tempCoord.length() -1 , tempCoord.length()).compareTo(";")==0){
                        tempCoord = tempCoord.substring(0, tempCoord.length()-1);
                    }
                    String[] temp = tempCoord.split(",");
                    if(temp.length ==2){
                        try {
                            PointF point =  new PointF(Float.valueOf(temp[0]),Float.valueOf(temp[1]));
                            rectF = new RectF();
                            rectF.left = point.x;
                            rectF.top = point.y;
                            // Fixed 45-unit square anchored at the point. For example, "100,200;"
                            // gives (100,200,145,245).
                            rectF.right =  point.x + 45.0F;
                            rectF.bottom =  point.y + 45.0F;
                        } catch (Exception e) {
                            // TODO 记录错误
                        }
                    }
                }
            } else if ((noteType == NoteType.NoteUnderLine.getCode()) ||(noteType == NoteType.NoteHighLight.getCode())) {
                // This fills rectF as a side effect. It does so only when lineRectFList is still
                // null; otherwise rectF was already set by the earlier build.
                getLineRectF();
            } else if (noteType == NoteType.NoteTextBox.getCode()) {
                String  tempCoord = getCoord();
                if(tempCoord.length() > 0 && tempCoord.substring(tempCoord.length() -1 , tempCoord.length()).compareTo(";")==0){
                    tempCoord = tempCoord.substring(0, tempCoord.length()-1);
                }
                String[] coords = tempCoord.split(",");
                // Text-box coords must have four parts, but only the first two are used, for a
                // 25-unit square. For example, "30,40,200,80" gives (30,40,55,65).
                if (coords.length == 4) {
                    try {
                        float x = Float.valueOf(coords[0]);
                        float y = Float.valueOf(coords[1]);
                        rectF = new RectF(x, y, x + 25.0F, y + 25.0F);
                    } catch (Exception e) {
                        // TODO 记录错误
                    }
                }
            }
        }
        return rectF;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getNoteFoldId() {
        return noteFoldId;
    }

    public void setNoteFoldId(int noteFoldId) {
        this.noteFoldId = noteFoldId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getPdfId() {
        return pdfId;
    }

    public void setPdfId(int pdfId) {
        this.pdfId = pdfId;
    }

    public int getNoteType() {
        return noteType;
    }

    /**
     * Writes the same field as setNoteType. Neither setter clears the cached geometry.
     */
    public void setPdfNoteType(int pdfNoteType) {
        this.noteType = pdfNoteType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getNoteCatalog() {
        return noteCatalog;
    }

    public void setNoteCatalog(int noteCatalog) {
        this.noteCatalog = noteCatalog;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    public String getContentStartPos() {
        return contentStartPos;
    }

    public void setContentStartPos(String contentStartPos) {
        this.contentStartPos = contentStartPos;
    }

    public String getCoord() {
        return coord;
    }

    public void setCoord(String coord) {
        this.coord = coord;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Returns the 15-character noteLabels string stored under this accessor name.
     */
    public String getLabelStringTag() {
        return noteLabels;
    }

    public void setLabelStringTag(String labelStringTag) {
        this.noteLabels = labelStringTag;
    }

    /**
     * Returns a new list of label names in lableInfos order. The list is empty, not null, when
     * lableInfos is null.
     */
    public List<String> getLablesString() {
        List<String> labelsString = new ArrayList<String>();
        if ( lableInfos == null) {
            return labelsString;
        }
        for(LabelInfo label:lableInfos){
            labelsString.add(label.getLabelName());
        }
        return labelsString;
    }

    public List<LabelInfo> getLableInfos() {
        return lableInfos;
    }

    public void setLableInfos(List<LabelInfo> lableInfos) {
        this.lableInfos = lableInfos;
    }

    public HashMap<Integer, String> getLabelMap() {
        return labelMap;
    }

    public void setLabelMap(HashMap<Integer, String> labelMap) {
        this.labelMap = labelMap;
    }

    public String getNotePath() {
        return notePath;
    }

    public void setNotePath(String notePath) {
        this.notePath = notePath;
    }

    public String getNotePostil() {
        return notePostil;
    }

    public void setNotePostil(String notePostil) {
        this.notePostil = notePostil;
    }

    public int getPageAngle() {
        return pageAngle;
    }
    public void setPageAngle(int pageAngle) {
        this.pageAngle = pageAngle;
    }

    public int getNoteOrigin() {
        return noteOrigin;
    }

    public void setNoteOrigin(int noteOrigin) {
        this.noteOrigin = noteOrigin;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isShowPlayer() {
        return isShowPlayer;
    }

    public void setShowPlayer(boolean isShowPlayer) {
        this.isShowPlayer = isShowPlayer;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Copies only style, type, path, postil and update time. Ids, coord, page and the cached
     * geometry are left as they were, so the cached rectF may not match the new noteType.
     */
    public void copy(NoteInfo noteInfo) {
        this.lineType = noteInfo.getLineType();
        this.lineColor=noteInfo.getLineColor();
        this.noteType=noteInfo.getNoteType();
        this.lineWidth=noteInfo.getLineWidth();
        this.notePath = noteInfo.getNotePath();
        this.notePostil = noteInfo.getNotePostil();
        this.updateTime = noteInfo.getUpdateTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor, since Parcel reads values back by
        // position, not by name.
        dest.writeInt(id);
        dest.writeString(bookId);
        dest.writeInt(pdfId);
        dest.writeString(content);
        dest.writeString(notePath);
    }

    /**
     * Lets Android rebuild NoteInfo instances and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            return new NoteInfo(source);
        }
    };

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, which keeps the two consistent. It throws
        // if bookId is null, and it gives 0 for any note whose pdfId is 0.
        return pdfId * bookId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NoteInfo) {
            NoteInfo noteInfo = (NoteInfo) o;
            // Two notes are equal whenever pdfId and bookId match, whatever their noteId, coord or
            // type. bookId must be non-null on this side.
            return pdfId == noteInfo.pdfId && bookId.equals(noteInfo.bookId);
        }
        return false;
    }

    @Override
    public int compareTo(NoteInfo another) {
        // Orders by page only. Notes on the same page compare as 0 whatever their other fields.
        if (this.pageIndex > another.pageIndex)
            return 1;
        else if (this.pageIndex < another.pageIndex)
            return -1;
        return 0;
    }

    public enum NoteInfoOrigin {
        ORIGIN_NONE(0),
        ORIGIN_SYSTEM(1),
        ORIGIN_USER(2);

        private int nCode;

        private NoteInfoOrigin(int _nCode) {
            this.nCode = _nCode;
        }

        public int getCode() {
            return nCode;
        }

        /**
         * Returns the numeric code, for example "2" for ORIGIN_USER, rather than the constant
         * name.
         */
        @Override
        public String toString() {
            return String.valueOf(this.nCode);
        }

        /**
         * Int overload beside the built-in valueOf(String). Any code other than 1 or 2 maps to
         * ORIGIN_NONE.
         */
        public static NoteInfoOrigin valueOf(int nCode) {
            switch (nCode) {
                case 0: return ORIGIN_NONE;
                case 1: return ORIGIN_SYSTEM;
                case 2: return ORIGIN_USER;
                default: return ORIGIN_NONE;
            }
        }
    }

    /**
     * 资源类型
     */
    public enum ResType {
        NONE(0, "无"),
        AUDIO(1, "音频"),
        VIDIO(2, "视频"),
        IMAGE(3, "图片"),
        FILE(4, "文件"),
        URL(5, "超链接");

        private int nCode;
        private String name;

        private ResType(int _nCode,String _name) {
            this.nCode = _nCode;
            this.name = _name;
        }

        public int getCode() {
            return nCode;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return String.valueOf(this.nCode);
        }

        /**
         * Codes 0 through 5 map directly, and any other code maps to NONE.
         */
        public static ResType valueOf(int nCode) {
            switch (nCode) {
                case 0: return NONE;
                case 1: return AUDIO;
                case 2: return VIDIO;
                case 3: return IMAGE;
                case 4: return FILE;
                case 5: return URL;
                default: return NONE;
            }
        }
    }


    public enum SourceType {
        PC(101),
        AndroidPad(201),
        AndroidPhone(202),
        IPad(301),
        IPhone(302),
        SourceOther(999);

        private int nCode;

        private SourceType(int _nCode) {
            this.nCode = _nCode;
        }

        public int getCode() {
            return nCode;
        }

        @Override
        public String toString() {
            return String.valueOf(this.nCode);
        }

        /**
         * Unlisted codes, including 999 itself, all map to SourceOther.
         */
        public static SourceType valueOf(int nCode) {
            switch (nCode) {
                case 101: return PC;
                case 201: return AndroidPad;
                case 202: return AndroidPhone;
                case 301: return IPad;
                case 302: return IPhone;
                default: return SourceOther;
            }
        }
    }
    /**
     * 线型：0 实线, 1 波浪线, 2 虚线, 99 无
     */
    public enum LineType{
        FullLine(0),
        WavyLine(1),
        DottedLine(2),
        LineNone(99);

        private int nCode;

        private LineType(int _nCode) {
            this.nCode = _nCode;
        }

        public int getCode() {
            return nCode;
        }

        @Override
        public String toString() {
            return String.valueOf(this.nCode);
        }

        /**
         * Codes 0, 1 and 2 map directly, and every other code, 99 included, gives LineNone.
         */
        public static LineType valueOf(int nCode) {
            switch (nCode) {
                case 0: return FullLine;
                case 1: return WavyLine;
                case 2: return DottedLine;
                default: return LineNone;
            }
        }
    }


    /**
     * 笔记类型
     */
    public enum NoteType {
        NoteNone(0,"无"),
        NoteLine(1,"直线"),
        NoteArrow(2,"箭头"),
        NoteEllipse(3,"椭圆"),
        NoteRectagele(4,"矩形"),
        NotePolygon(5,"多边形"),
        NotePline(6,"多线段"),
        NoteTextBox(7,"文本框"),
        NoteHighLight(9,"高亮文本"),
        NoteUnderLine(10,"下划线"),
        NoteFile(11,"资源"),
        NoteAdditionNote(12,"批注"),
        NoteFreedom(13,"自由画笔"),
        NoteLink(14,"超链接"),
        NoteScreen(15,"截图");

        private int nCode;
        private String name;

        private NoteType(int _nCode,String name) {
            this.nCode = _nCode;
            this.name = name;
        }
        public String getName(){
            return name;
        }
        @Override
        public String toString() {
            return String.valueOf(this.nCode);
        }
        public int getCode() {
            return nCode;
        }

        /**
         * Code 8 has no constant, so 8 and any unlisted code return NoteNone.
         */
        public static NoteType valueOf(int nCode) {
            switch (nCode) {
                case 0: return NoteNone;
                case 1: return NoteLine;
                case 2: return NoteArrow;
                case 3: return NoteEllipse;
                case 4: return NoteRectagele;
                case 5: return NotePolygon;
                case 6: return NotePline;
                case 7: return NoteTextBox;
                case 9: return NoteHighLight;
                case 10: return NoteUnderLine;
                case 11: return NoteFile;
                case 12: return NoteAdditionNote;
                case 13: return NoteFreedom;
                case 14: return NoteLink;
                case 15: return NoteScreen;
                default: return NoteNone;
            }
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isPostilClick() {
        return isPostilClick;
    }

    public void setPostilClick(boolean isPostilClick) {
        this.isPostilClick = isPostilClick;
    }

    /**
     * Prints the cached geometry as it currently stands, so rectF and pointF show null until their
     * getters have run. isPostilClick is not printed.
     */
    @Override
    public String toString() {
        return "NoteInfo [id=" + id + ", bookId=" + bookId + ", noteId="
                + noteId + ", noteFoldId=" + noteFoldId + ", pdfId=" + pdfId
                + ", noteType=" + noteType + ", content=" + content
                + ", updateTime=" + updateTime + ", noteCatalog=" + noteCatalog
                + ", pageIndex=" + pageIndex + ", contentStartPos="
                + contentStartPos + ", coord=" + coord + ", lineColor="
                + lineColor + ", lineType=" + lineType + ", lineWidth="
                + lineWidth + ", noteLabels=" + noteLabels + ", labelMap="
                + labelMap + ", lableInfos=" + lableInfos + ", notePath="
                + notePath + ", notePostil=" + notePostil + ", pageAngle="
                + pageAngle + ", noteOrigin=" + noteOrigin + ", pageWidth="
                + pageWidth + ", pageHeight=" + pageHeight + ", userName="
                + userName + ", resType=" + resType + ", isSelected="
                + isSelected + ", isShowPlayer=" + isShowPlayer + ", rectF="
                + rectF + ", lineRectFList=" + lineRectFList + ", pointF="
                + pointF + ", isImport=" + isImport + ", sourceType="
                + sourceType + ", level=" + level + "]";
    }

}
