/*
 * Stand-in for xUtils 2's DbException (com.lidroid.xutils, served by no registry); the code only
 * declares and catches it.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;
}
