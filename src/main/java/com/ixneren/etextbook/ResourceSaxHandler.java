/*
 * Turns the "attachment" elements of a book's resource XML into NoteInfo objects keyed by the
 * attachment's number. Each attachment becomes one object carrying the book id, the attachment
 * name as content, a file path under the user's resource directory and a resource type derived
 * from the source file name. The object is built in startElement and stored in endElement. Both
 * maps are created in startDocument, so the getters return null before parsing.
 */
package com.ixneren.etextbook;

import android.content.Context;

import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.PageSize;
import com.ixneren.etextbook.utils.ConstantUtil;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResourceSaxHandler extends SaxHandler {

	private HashMap<String, NoteInfo> mResourceList;
	private NoteInfo resource;
	private String bookId;
	private HashMap<String, PageSize> mPageMap;
	private String key;
	private Context mContext;

	public ResourceSaxHandler(String bookId, Context context) {
		mContext = context;
		this.bookId = bookId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, NoteInfo> getInfos() {
		return mResourceList;
	}

	public HashMap<String, PageSize> getPageSizeMap() {
		return mPageMap;
	}

	/**
	 * Only delegates to the parent; element text is not used, since all data comes from
	 * attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if ("attachment".equals(localName)) {
			// The finished attachment is stored under the key read from its id, and the working
			// object is dropped until the next attachment starts.
			mResourceList.put(key, resource);
			resource = null;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mResourceList = new HashMap<String, NoteInfo>();
		mPageMap = new HashMap<String, PageSize>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// xml元素结构比较简单，这里也就采用了最简单的解析方法
		if ("attachment".equals(localName)) {
			resource = new NoteInfo();
			resource.setBookId(bookId);
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					// The key is the id without its prefix: "attachment5" becomes "5".
					key = attributes.getValue(i).replace("attachment", "");
				} else if ("name".equals(attributes.getQName(i))) {
					resource.setContent(attributes.getValue(i));
				} else if ("src".equals(attributes.getQName(i))) {
					// The path joins the user resource directory, the book id, "/attachments/" and
					// src; for book "b1" and src "a.mp4" it ends in "b1/attachments/a.mp4".
					resource.setNotePath(ConstantUtil.getUserSystemResDir(mContext)
							+ bookId + "/attachments/" + attributes.getValue(i));
					resource.setResType(ConstantUtil.getResType(
							attributes.getValue(i)).getCode());
				}
			}
		}
	}

}
