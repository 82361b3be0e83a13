// Stand-in for the office library's com.syterel.office.word.Paragraph (library not served): w:p.
package com.syterel.office.word;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {
	private final List<Run> runs = new ArrayList<Run>();

	public void add(Run run) {
		runs.add(run);
	}

	String toXml(List<String> media) {
		StringBuilder xml = new StringBuilder("<w:p>");
		for (Run run : runs) {
			xml.append(run.toXml(media));
		}
		return xml.append("</w:p>").toString();
	}
}
