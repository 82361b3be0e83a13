/*
 * Builds a tree of catalog entries for one book from a SAX stream. Nested "item" elements become
 * catalog nodes, and each "attachment" element becomes a resource leaf under the item that is
 * currently open. mResCatalog works as a cursor on the open item: it moves down when an item
 * starts and back to the parent when the item ends. Items opened while no item is open are
 * collected as roots, and getInfos returns that list, which is null if the stream had no item.
 */
package com.ixneren.etextbook;

import com.ixneren.etextbook.model.ResourceCatalog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResCatalogSaxHandler extends SaxHandler{

	private ResourceCatalog mResCatalog;
	private List<ResourceCatalog> mRootCatalogs;
	private String mBookId;
	
	
	public ResCatalogSaxHandler(String bookId){
		mBookId = bookId;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<ResourceCatalog> getInfos() {
		return mRootCatalogs;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Closing an item moves the cursor to its parent; closing a top-level item sets it to
		// null, so the next item starts a new root.
		if("item".equals(localName)){
			if(mResCatalog != null){
				mResCatalog = mResCatalog.getParent();
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if("item".equals(localName)){
			ResourceCatalog rc = new ResourceCatalog();
			rc.setCatalogType(ResourceCatalog.TYPE_CATALOG);
			
			for (int i = 0; i < attributes.getLength(); i++) {
				if("name".equals(attributes.getQName(i))){
					rc.setName(attributes.getValue(i));
				}else if("start-page".equals(attributes.getQName(i))){
					try {
						// A start-page that is not an integer is ignored and the start page stays
						// unset.
						rc.setStartPage(Integer.valueOf(attributes.getValue(i)));
					} catch (Exception e) {
					}
				}
			}
			rc.setBookId(mBookId);
			
			if(mResCatalog == null){
				mResCatalog = rc;
				if(mRootCatalogs == null){
					mRootCatalogs = new  ArrayList<ResourceCatalog>();
				}
				mRootCatalogs.add(mResCatalog);
			}else{
				rc.setParent(mResCatalog);
				// The new node is added to the parent only when the parent's child list exists,
				// but it becomes the current node either way.
				if(mResCatalog.getChild() != null){
					mResCatalog.getChild().add(rc);
				}
				mResCatalog = rc;
			}
		}
		if("attachment".equals(localName)){
			ResourceCatalog item = new ResourceCatalog();
			// an attachment is a resource entry
			item.setCatalogType(ResourceCatalog.TYPE_RESOURCE);
			item.setBookId(mBookId);
			// Only the first attribute is checked for the id. A value like "attachment12" yields
			// 12, and an id that is not numeric after stripping leaves the id unset.
			if("id".equals(attributes.getQName(0))){
				try {
					item.setId(Integer.valueOf(attributes.getValue(0).replace("attachment", "")));
				} catch (Exception e) {
				}
			}
			item.setParent(mResCatalog);
			if(mResCatalog.getChild() != null){
				mResCatalog.getChild().add(item);
			}
		}
		
	}
	
}
