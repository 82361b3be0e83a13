/*
 * Holds a page's width and height as ints. Both start at zero, and the setters store any value
 * without a range check.
 */
package com.ixneren.etextbook.model;

/**
 * 页面尺寸类
 */
public class PageSize {
    // 页面宽度
    private int mPageWidth;
    // 页面高度
    private int mPageHeight;

    public int getPageWidth() {
        return mPageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.mPageWidth = pageWidth;
    }

    public int getPageHeight() {
        return mPageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.mPageHeight = pageHeight;
    }

}
