package com.ixneren.etextbook.mupdf;

/**
 * File picking for the reader's pages; the activity that supports it is handed to the page
 * adapters and page views.
 */
public class FilePicker {
	public interface FilePickerSupport {
	}
}
