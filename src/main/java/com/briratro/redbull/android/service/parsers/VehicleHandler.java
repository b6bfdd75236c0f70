/*
 * SAX handler that turns an ArrayOfveh document into a list of EventUploader objects, one per veh
 * element, taking values from the void, lab, reg and imei children. Each child's text is stored
 * when the child closes and copied into the current object when veh closes, after which the fields
 * are reset. A nil attribute of "true" makes a value null.
 */
package com.briratro.redbull.android.service.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.briratro.redbull.android.data.model.EventUploader;

final class VehicleHandler extends DefaultHandler {

    /**
     * Created when ArrayOfveh opens; if that element is absent, it stays null and so does the
     * result of getItems.
     */
    private List items = null;
    private EventUploader current = null;

    private String voidCode = null;
    private String label = null;
    private String registration = null;
    private String imei = null;

    private boolean nilFlag = false;
    private StringBuffer buffer;
    final VehicleListParser owner;

    VehicleHandler(VehicleListParser ownerParser) {
        buffer = new StringBuffer();
        owner = ownerParser;
    }

    public List getItems() {
        return items;
    }

    public void characters(char[] ch, int start, int length) {
        buffer.append(ch, start, length);
    }

    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public void endElement(String uri, String localName, String qName) {

        if (localName.equals("ArrayOfveh")) {
        } else if (localName.equals("veh")) {
            // void text becomes the batch id, or 0 when empty or nil; lab and reg are copied as
            // strings to device id and token.
            current.setBatchId(voidCode != null && voidCode.length() > 0 ?
                    Integer.parseInt(voidCode) : 0);
            current.setDeviceId(label);
            current.setToken(registration);
            // imei text is parsed as a long for the timeout, or null when empty or nil;
            // non-numeric text throws and ends the parse.
            current.setTimeoutMillis(imei != null && imei.length() > 0 ?
                    Long.parseLong(imei) : null);

            // Reset before the next veh so that absent children do not inherit earlier values.
            voidCode = null;
            label = null;
            registration = null;
            imei = null;
            items.add(current);
            current = null;
        } else if (localName.equals("void")) {
            voidCode = nilFlag?null:buffer.toString();
        } else if (localName.equals("lab")) {
            label = nilFlag?null:buffer.toString();
        } else if (localName.equals("reg")) {
            registration = nilFlag?null:buffer.toString();
        } else if (localName.equals("imei")) {
            imei = nilFlag?null:buffer.toString();
        }
    }

    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        // Cleared so the buffer holds only the text of the element just opened.
        buffer.setLength(0);

        String nilAttrValue = VehicleListParser.getAttributeValue("nil", attributes);
        nilFlag = nilAttrValue != null && nilAttrValue.equals("true");

        if (localName.equals("ArrayOfveh")) {
            items = new ArrayList();
        } else if (localName.equals("veh")) {
            current = new EventUploader();
        }
    }
}
