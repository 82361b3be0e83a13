package com.ixneren.etextbook;

/**
 * @ClassName XmlType
 * @Description xml类型
 */
public enum XmlType {
	/**
	 * Each download is tagged with one of these and the tag is passed back to the listener.
	 * viewBookInfoByCode also changes how the request is built.
	 */
	viewBookInfo,
	getBookthumb,
	downloading,
	checkVersion,
	viewBookInfoByCode,
}
