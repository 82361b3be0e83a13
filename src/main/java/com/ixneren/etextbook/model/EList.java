package com.ixneren.etextbook.model;

/**
 * 练习题节点: name is the exercise's orderIndex, code its exerciseCode.
 */
public class EList {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
