/*
 * Pairs all resource catalogs with the outline items on display, with no accessors for either
 * list.
 */
package com.ixneren.etextbook.model;

import com.ixneren.etextbook.mupdf.MyOutlineItem;

import java.util.List;

public class ResCatalogListData {

    //全部资源目录
    private List<ResourceCatalog> allResourceCatalofList;
    //显示的目录项
    private List<MyOutlineItem> showOutlineItems;
}
