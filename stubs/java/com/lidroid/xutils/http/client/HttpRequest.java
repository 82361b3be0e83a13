/*
 * Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils, served by no registry): only the request
 * methods the code uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
