/*
 * A named class of exercises whose list starts empty and is filled through the list geteList
 * returns.
 */
package com.ixneren.etextbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习的课时; holds its exercises.
 */
public class CList {
	private String name;
	private List<EList> eList = new ArrayList<EList>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<EList> geteList() {
		return eList;
	}
}
