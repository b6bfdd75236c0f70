/*
 * SAX handler that builds one TimecardStatus from an a8insrsp element, taking its numeric fields
 * from the id and st child elements. Text is collected per element into a shared buffer, and a nil
 * attribute of "true" turns a field into null. The values are parsed and applied when a8insrsp
 * closes.
 */
package com.briratro.redbull.android.service.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.briratro.redbull.android.data.timecard.TimecardStatus;

final class InsertResponseHandler extends DefaultHandler {

    /**
     * Created when a8insrsp opens; stays null if the document has no such element.
     */
    private TimecardStatus result;
    private String status = null;
    private String recordId = null;

    private StringBuffer buffer = new StringBuffer();
    private boolean nilFlag = false;
    final InsertResponseParser owner;


    InsertResponseHandler(InsertResponseParser ownerParser) {
        owner = ownerParser;
    }

    public TimecardStatus getResult() {
        return result;
    }

    public void characters(char ch[], int start, int length) {
        buffer.append(ch, start, length);
    }

    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public void endElement(String uri, String localName, String qName) {

        if (localName.equals("a8insrsp")) {
            // The id text goes to the status code and the st text to the status, and an empty or
            // nil value becomes null. Non-numeric text makes parseInt throw, which ends the parse.
            // Example: <id>42</id><st/> gives status code 42 and status null.
            result.setStatusCode(recordId != null && recordId.length() > 0 ?
                    Integer.parseInt(recordId) : null);
            result.setStatus((status != null && status.length() > 0 ?
                    Integer.parseInt(status) : null));

            // Cleared so that a later a8insrsp starts without these values.
            recordId = null;
            status = null;
        } else if (localName.equals("id")) {
            recordId = nilFlag ? null : buffer.toString();
        } else if (localName.equals("st")) {
            status = nilFlag ? null : buffer.toString();
        }
    }

    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        // Clearing at each start tag leaves the buffer holding only this element's text when a
        // leaf element closes.
        buffer.setLength(0);

        final String nilAttrValue = InsertResponseParser.getAttributeValue("nil", attributes);
        // Only the exact value "true" sets the flag; endElement reads it, so it describes the
        // element opened most recently.
        nilFlag = nilAttrValue != null && nilAttrValue.equals("true");

        if (localName.equals("a8insrsp")) {
            result = new TimecardStatus();
        }
    }
}
