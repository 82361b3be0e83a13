/*
 * A named section of exercises whose class list starts empty and is filled through the list
 * getcList returns.
 */
package com.ixneren.etextbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习的节; holds its classes.
 */
public class SList {
	private String name;
	private List<CList> cList = new ArrayList<CList>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CList> getcList() {
		return cList;
	}
}
