package com.ixneren.etextbook.mupdf;

/**
 * Picks files for the reader's pages; the page views keep the activity that supports picking.
 */
public class FilePicker {
	public interface FilePickerSupport {
	}
}
