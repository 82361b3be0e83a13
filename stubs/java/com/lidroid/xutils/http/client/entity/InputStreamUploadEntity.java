/*
 * Stand-in for xUtils 2's InputStreamUploadEntity (com.lidroid.xutils, served by no registry): a body
 * of the given length read from a stream. HttpHandler reports the upload progress of every entity
 * through onLoading(total, sent, true).
 */
package com.lidroid.xutils.http.client.entity;

import java.io.InputStream;

import org.apache.http.entity.InputStreamEntity;

public class InputStreamUploadEntity extends InputStreamEntity {
	public InputStreamUploadEntity(InputStream inputStream, long length) {
		super(inputStream, length);
	}
}
