/*
 * Parses a SAX stream into one flat string map holding two kinds of entries. A "relation" maps its
 * objectId to its regionId. A "region" maps its number to "x,y:page", built from its own pageNo
 * and the x and y of a "loc" element. resKey and resValue gather those parts across start events,
 * and the entry is written when the region closes. The map is created in startDocument, so
 * getInfos returns null before parsing starts.
 */
package com.ixneren.etextbook;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResMapSaxHandler extends SaxHandler{

	private HashMap<String, String> resMap;
	private String[] resValue;
	private String resKey; 
	
	
	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, String> getInfos() {
		return resMap;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		resMap = new HashMap<String, String>();
		resValue = new String[3];
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if("relation".equals(localName)){
			// A relation missing either attribute is stored with an empty string in its place.
			String key = "";
			String value = "";
			for (int i = 0; i < attributes.getLength(); i++) {
				if("objectId".equals(attributes.getQName(i))){
					key = attributes.getValue(i);
				}else if("regionId".equals(attributes.getQName(i))){
					value = attributes.getValue(i);
				}
			}
			resMap.put(key, value);
		}else if("region".equals(localName)){
			for (int i = 0; i < attributes.getLength(); i++) {
				if("id".equals(attributes.getQName(i))){
					// The region number is the id without its prefix, so "region3" becomes "3".
					resKey = attributes.getValue(i).replace("region", "");
				}else if("pageNo".equals(attributes.getQName(i))){
					resValue[2] = attributes.getValue(i);
				}
			}
		}else if("loc".equals(localName)){ 
			for (int i = 0; i < attributes.getLength(); i++) {
				if("x".equals(attributes.getQName(i))){
					resValue[0] = attributes.getValue(i);
					// Coordinates are doubled and stored as text: x="12.5" becomes "25.0". A value
					// that is not a number throws NumberFormatException out of the parse.
					resValue[0] = String.valueOf(Float.valueOf(resValue[0]) * 2);
				}else if("y".equals(attributes.getQName(i))){
					resValue[1] = attributes.getValue(i);
					resValue[1] = String.valueOf(Float.valueOf(resValue[1]) * 2);
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if("region".equals(localName)){
			// With x=10, y=20 and pageNo=4 the entry becomes "20.0,40.0:4".
			resMap.put(resKey, resValue[0] + "," + resValue[1] + ":" + resValue[2]);
		}
		
	}
	
}
