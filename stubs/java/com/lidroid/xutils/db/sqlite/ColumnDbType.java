/*
 * Stand-in for xUtils 2's ColumnDbType (com.lidroid.xutils, served by no registry): the column type
 * the code's converter names.
 */
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
	INTEGER
}
