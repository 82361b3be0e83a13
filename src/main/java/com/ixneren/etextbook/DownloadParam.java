/*
 * Plain holder for one download request: target URL, request method, XmlType, request XML body and
 * the file to save into, each set and read through its own accessor pair.
 */
package com.ixneren.etextbook;

import java.io.File;

/**
 * 下载参数
 * 
 */
public class DownloadParam {
	private String downloadUrl;
	private String requestMethod;
	private XmlType xmlType;
	/**
	 * Starts as an empty string rather than null, so a request with no body still returns a
	 * string.
	 */
	private String requestXml = "";
	private File saveFile;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void setSaveFile(File saveFile) {
		this.saveFile = saveFile;
	}

	public File getSaveFile() {
		return saveFile;
	}

	public void setXmlType(XmlType xmlType) {
		this.xmlType = xmlType;
	}

	public XmlType getXmlType() {
		return xmlType;
	}

	public void setRequestXml(String requestXml) {
		this.requestXml = requestXml;
	}

	public String getRequestXml() {
		return requestXml;
	}
}
