/*
 * One node in a book's catalog tree, covering pages mStartPage to mEndPage and optionally holding
 * notes. A node links upward through both an object reference and a numeric parent id, and
 * downward through a mutable child list. The setters store values as given, so keeping the parent,
 * parent id and child list consistent is up to the caller. mCatalogType tells a catalog entry
 * apart from a resource using the two constants.
 */
package com.ixneren.etextbook.model;

import java.util.ArrayList;
import java.util.List;

public class ResourceCatalog {
	//节点标识
	private int mId;
	/**
	 * Kept separately from mParent, and neither setter updates the other.
	 */
	private int mParentId;
	//父节点
	private ResourceCatalog mParent = null;
	//子节点
	private List<ResourceCatalog> mChild = new ArrayList<ResourceCatalog>();
	//开始页码
	private int mStartPage = 0;
	//结束页码
	private int mEndPage;
	//节点名称
	private String mName;
	private int level; //层级
	/**
	 * New nodes start expanded.
	 */
	private boolean isExpand = true;
	//所属教材编号
	private String mBookId;
	/**
	 * Null until set, so callers must check before iterating.
	 */
	private List<NoteInfo> mNoteInfos = null;
	/**
	 * Valid values for mCatalogType; the default is TYPE_CATALOG.
	 */
	public final static int TYPE_CATALOG = 1;//目录
	public final static int TYPE_RESOURCE = 2;//资源
	
	//目录类型, 1目录, 2电子资源
	private int mCatalogType = TYPE_CATALOG;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public ResourceCatalog getParent() {
		return mParent;
	}

	public void setParent(ResourceCatalog parent) {
		this.mParent = parent;
	}

	/**
	 * Returns the live list, so adding to it changes this node's children directly.
	 */
	public List<ResourceCatalog> getChild() {
		return mChild;
	}

	/**
	 * Replaces the list reference but does not set the children's parent fields.
	 */
	public void setChild(List<ResourceCatalog> child) {
		this.mChild = child;
	}

	public int getStartPage() {
		return mStartPage;
	}

	public void setStartPage(int startPage) {
		this.mStartPage = startPage;
	}

	public int getEndPage() {
		return mEndPage;
	}

	public void setEndPage(int endPage) {
		this.mEndPage = endPage;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
	public String getBookId(){
		return mBookId;
	}
	public void setBookId(String bookId){
		this.mBookId = bookId;
	}

	public int getCatalogType() {
		return mCatalogType;
	}

	public void setCatalogType(int catalogType) {
		this.mCatalogType = catalogType;
	}

	public int getParentId() {
		return mParentId;
	}

	public void setParentId(int parentId) {
		this.mParentId = parentId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public List<NoteInfo> getNoteInfos() {
		return mNoteInfos;
	}

	public void setNoteInfos(List<NoteInfo> mNoteInfos) {
		this.mNoteInfos = mNoteInfos;
	}
	
}
