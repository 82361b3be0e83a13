// Stand-in for the office library's com.syterel.office.word.WordDocument (library not served): saves its paragraphs as a
// .docx, the zip of OOXML parts a word processor opens (document, relationships, content types, pictures' images).
package com.syterel.office.word;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WordDocument {
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
	private static final String OOXML = "http://schemas.openxmlformats.org/";
	private final List<Paragraph> body = new ArrayList<Paragraph>();

	public List<Paragraph> getBody() {
		return body;
	}

	public void save(String file) throws IOException {
		List<String> media = new ArrayList<String>();
		StringBuilder document = new StringBuilder(XML + "<w:document xmlns:w=\"" + OOXML + "wordprocessingml/2006/main\" xmlns:r=\""
				+ OOXML + "officeDocument/2006/relationships\" xmlns:wp=\"" + OOXML + "drawingml/2006/wordprocessingDrawing\" xmlns:a=\""
				+ OOXML + "drawingml/2006/main\" xmlns:pic=\"" + OOXML + "drawingml/2006/picture\"><w:body>");
		for (Paragraph paragraph : body) {
			document.append(paragraph.toXml(media));
		}
		StringBuilder rels = new StringBuilder(XML + "<Relationships xmlns=\"" + OOXML + "package/2006/relationships\">");
		StringBuilder types = new StringBuilder(XML + "<Types xmlns=\"" + OOXML + "package/2006/content-types\">"
				+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
				+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/>");
		Set<String> extensions = new TreeSet<String>();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		try {
			for (int i = 1; i <= media.size(); i++) {
				String name = new File(media.get(i - 1)).getName();
				String ext = name.lastIndexOf('.') < 0 ? "jpg" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
				if (extensions.add(ext)) {
					types.append("<Default Extension=\"" + ext + "\" ContentType=\"image/" + (ext.equals("jpg") ? "jpeg" : ext) + "\"/>");
				}
				rels.append("<Relationship Id=\"rId" + i + "\" Type=\"" + OOXML + "officeDocument/2006/relationships/image\" Target=\"media/image"
						+ i + "." + ext + "\"/>");
				zip.putNextEntry(new ZipEntry("word/media/image" + i + "." + ext));
				InputStream in = new FileInputStream(media.get(i - 1));
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						zip.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
			put(zip, "word/document.xml", document + "</w:body></w:document>");
			put(zip, "word/_rels/document.xml.rels", rels + "</Relationships>");
			put(zip, "_rels/.rels", XML + "<Relationships xmlns=\"" + OOXML + "package/2006/relationships\"><Relationship Id=\"rId1\" Type=\""
					+ OOXML + "officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
			put(zip, "[Content_Types].xml", types + "<Override PartName=\"/word/document.xml\" ContentType=\""
					+ "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>");
		} finally {
			zip.close();
		}
	}

	private static void put(ZipOutputStream zip, String name, String content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes("UTF-8"));
	}
}
