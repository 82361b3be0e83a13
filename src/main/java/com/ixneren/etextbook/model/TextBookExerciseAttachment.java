/*
 * Holds one file attached to an exercise option. It links to the exercise by id and code and to
 * the option by id and letter. It stores the file path, ordering index, file type, file properties
 * and download status as plain values. Int fields start at 0 and string fields at null. The
 * setters store whatever they are given, with no validation and no link between fields.
 */
package com.ixneren.etextbook.model;

/**
 * 题目选项对应的资源。
 */
public class TextBookExerciseAttachment {

    private int id = 0;
    private int exerciseId = 0;
    private String exerciseCode;
    private int itemId = 0;
    private String itemLetter;
    private String filePath;
    /**
     * Ordering position among attachments; no method in this class compares or sorts by it.
     */
    private int orderIndex = 0;
    //资源类型
    private int fileType = 0;
    //文件属性
    private int fileProperties = 0;
    //下载状态
    private int downloadStatus = 0;

    /**
     * No-argument constructor that leaves every field at its initializer until the setters fill
     * it.
     */
    public TextBookExerciseAttachment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(int exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getExerciseCode() {
        return exerciseCode;
    }

    public void setExerciseCode(String exerciseCode) {
        this.exerciseCode = exerciseCode;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemLetter() {
        return itemLetter;
    }

    public void setItemLetter(String itemLetter) {
        this.itemLetter = itemLetter;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileProperties() {
        return fileProperties;
    }

    public void setFileProperties(int fileProperties) {
        this.fileProperties = fileProperties;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

}
