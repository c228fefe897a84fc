/*
 * A SAX handler that keeps the text of the answer's return element. startElement opens a buffer,
 * characters appends to it and endElement stores the result. A later return element replaces an
 * earlier result.
 */
package com.org.ihp.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a service answer and keeps the text of its return element. The callers' parser is not
 * namespace-aware, so the element is matched by the part of its name after any prefix.
 */
public class SaxDoc extends DefaultHandler {

	private StringBuilder text = null;
	private String result = null;
	private boolean inReturn = false;

	/**
	 * The text of the answer's return element, or null when the answer has none.
	 */
	public String getResult() {
		return result;
	}

	private static boolean isReturn(String localName, String qName) {
		// Without namespace support localName is empty, so the qualified name is used instead.
		String name = (localName != null && localName.length() > 0) ? localName : qName;
		// For "ns1:return", indexOf gives 3 and substring(4) is "return". A name without a colon
		// gives -1 + 1 = 0, so the whole name is compared.
		return name.substring(name.indexOf(':') + 1).equals("return");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (isReturn(localName, qName)) {
			inReturn = true;
			// A fresh buffer per element keeps text from an earlier return element out of this
			// one.
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (inReturn) {
			// A parser may split one element's text over several calls, so the pieces are
			// appended.
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (inReturn && isReturn(localName, qName)) {
			inReturn = false;
			result = text.toString();
		}
	}
}
