/*
 * SAX handler that keeps the text of the last element named key, matched without regard to letter
 * case.
 */
package com.briratro.redbull.android.service.parsers;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class KeyHandler extends DefaultHandler {

    private String key = null;
    private StringBuffer buffer = null;
    final KeyParser owner;

    KeyHandler(KeyParser ownerParser) {
        owner = ownerParser;
    }

    public String getKey() {
        return key;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("key")) {
            key = buffer.toString();
        }
        // The buffer is cleared only at end tags, so the saved key is all character data since the
        // previous closing tag. Clearing it after non-key elements too keeps their text out of the
        // key.
        buffer.setLength(0);
    }

    public void startDocument() throws SAXException {
        super.startDocument();
        // The buffer is created at the start of each document, so a handler reused for another
        // document starts empty.
        buffer = new StringBuffer();
    }
}
