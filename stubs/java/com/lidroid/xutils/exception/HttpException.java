/*
 * Stand-in for xUtils 2's HttpException (com.lidroid.xutils, served by no registry): why a request
 * failed, an answer outside 2xx or an I/O error.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
