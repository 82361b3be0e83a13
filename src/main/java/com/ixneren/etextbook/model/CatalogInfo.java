/*
 * A node of the catalog tree with an id, a name and an optional list of child nodes. The category
 * adapter treats a null list as no children and uses the id as the row id.
 */
package com.ixneren.etextbook.model;

import java.util.List;

/**
 * 年级或学期 (table CatalogInfo); a grade holds its terms as children.
 */
public class CatalogInfo {
	private int id;
	private String name;
	private List<CatalogInfo> childInfos;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CatalogInfo> getChildInfos() {
		return childInfos;
	}

	public void setChildInfos(List<CatalogInfo> childInfos) {
		this.childInfos = childInfos;
	}
}
