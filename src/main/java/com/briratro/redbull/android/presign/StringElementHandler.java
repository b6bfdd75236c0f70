/*
 * SAX handler that collects character data into a buffer and, at the end of each element named
 * "string" (any case), saves the buffered text as the value and clears the buffer. If there are
 * several such elements, the last one wins. startDocument must run first because it creates the
 * buffer.
 */
package com.briratro.redbull.android.presign;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*package*/ final class StringElementHandler extends DefaultHandler {
	private String value = null;
	
	private StringBuffer buffer = null;
	
	final XmlResponseParser owner;

	private StringElementHandler(XmlResponseParser owner) {
		this.owner = owner;
	}

	/**
	 * The byte argument is ignored; this just calls the private constructor.
	 */
	StringElementHandler(XmlResponseParser owner, byte unused) {
		this(owner);
	}
	
	public final String getValue() {
		return value;
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		buffer.append(ch, start, length);
	}

	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// We are interested in elements named "string".
		if (localName.equalsIgnoreCase("string")) {
			value = buffer.toString();
            // Text from other elements also builds up in the buffer, so <a>x</a><string>y</string>
            // gives "xy".
            buffer.setLength(0);
		}
	}

	@Override
	public final void startDocument() {
		buffer = new StringBuffer();
		// Starting with an empty string means a document with no "string" element gives "" rather
		// than null.
		value = new String();
	}
}
