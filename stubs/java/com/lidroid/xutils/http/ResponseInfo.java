/*
 * Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils, served by no registry): the result (the
 * body as a UTF-8 string, or the downloaded file) and the answer's headers, looked up by any case.
 */
package com.lidroid.xutils.http;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class ResponseInfo<T> {
	public final T result;
	private final Map<String, List<String>> headers;

	public ResponseInfo(T result, Map<String, List<String>> headers) {
		this.result = result;
		this.headers = headers;
	}

	public Header getFirstHeader(String name) {
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			if (name.equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty()) {
				return new BasicHeader(e.getKey(), e.getValue().get(0));
			}
		}
		return null;
	}
}
