/*
 * A named chapter of exercises whose section list starts empty and is filled by adding to the list
 * getsList returns.
 */
package com.ixneren.etextbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习的章; holds its sections.
 */
public class Chapter {
	private String chapterName;
	private List<SList> sList = new ArrayList<SList>();

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public List<SList> getsList() {
		return sList;
	}
}
