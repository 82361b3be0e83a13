/*
 * Names five widget kinds: none, text, list box, combo box and signature.
 */
package com.ixneren.etextbook.mupdf;

public enum WidgetType {
	NONE, TEXT, LISTBOX, COMBOBOX, SIGNATURE
}
