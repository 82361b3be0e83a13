/*
 * Stand-in for xUtils 2's RequestParams (com.lidroid.xutils, served by no registry): the headers (sent
 * as given), the body entity or form parameters, and a content type that overrides the entity's.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class RequestParams {
	final List<String[]> headers = new ArrayList<String[]>();
	String contentType;
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** An entity replaces the body parameters added before it. */
	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
		bodyParams.clear();
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	HttpEntity getEntity() throws UnsupportedEncodingException {
		if (bodyEntity != null || bodyParams.isEmpty()) {
			return bodyEntity;
		}
		StringBuilder form = new StringBuilder();
		for (String[] p : bodyParams) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1], "UTF-8"));
		}
		StringEntity entity = new StringEntity(form.toString(), "UTF-8");
		entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		return entity;
	}
}
