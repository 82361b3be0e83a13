/*
 * Singleton factory that returns a CheckVersionSaxHandler for XmlType.checkVersion and a plain
 * SaxHandler for every other type.
 */
package com.ixneren.etextbook;

public class SaxHandlerFactory {

	private static SaxHandlerFactory factory = new SaxHandlerFactory();

	private SaxHandlerFactory() {

	}

	public static SaxHandlerFactory getInstance() {
		return factory;
	}

	public SaxHandler newDefaultHandler(XmlType xmlType) {
		SaxHandler saxHandler = null;
		switch (xmlType) {
		case checkVersion:
			saxHandler = new CheckVersionSaxHandler();
			break;
		default:
			saxHandler = new SaxHandler();
			break;
		}
		return saxHandler;
	}
}
