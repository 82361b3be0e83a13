// Stand-in for the office library's com.syterel.office.Util (library not served): escapes text for XML.
package com.syterel.office;

public class Util {
	public static String encodeEscapeCharacters(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
