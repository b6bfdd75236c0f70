/*
 * SAX handler that turns an ArrayOfnrveh document into a list of EventRecord objects, one per
 * nrveh element. Each leaf child's text is stored in a string field when the child closes. When
 * nrveh closes, the strings are converted and copied into the record, the record is added to the
 * list and all fields are reset. A nil attribute of "true" on a child makes its value null.
 */
package com.briratro.redbull.android.service.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.util.DateTimeUtils;

final class NrvehHandler extends DefaultHandler {

    /**
     * Created when ArrayOfnrveh opens; getItems returns null if that element never appears.
     */
    List items;
    /**
     * Record under construction between the nrveh start and end tags.
     */
    EventRecord nrveh;

    private String voidText = null;
    private String latitude = null;
    private String longitude = null;
    private String label = null;
    private String range = null;
    private String dispatchCode = null;
    private String dateTime = null;
    private String distance = null;
    private String driverName = null;
    private String driverCardNumber = null;
    private String pointType = null;
    private String header = null;

    private StringBuffer buffer = new StringBuffer();
    private boolean nilFlag = false;
    final NrvehListParser owner;

    NrvehHandler(NrvehListParser listParser) {
        owner = listParser;
    }

    public List getItems() {
        return items;
    }

    public void characters(char ch[], int start, int length) {
        buffer.append(ch, start, length);
    }

    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public void endElement(String uri, String localName, String qName) {

        if (localName.equals("ArrayOfnrveh")) {
        } else if (localName.equals("nrveh")) {
            // Empty or nil void text gives event code 0; any other text must be an integer, or
            // parseInt throws and the parse ends. Example: <void>5</void> gives 5.
            nrveh.setEventCode(voidText != null && voidText.length() > 0
                    ? Integer.parseInt(voidText) : 0 );
            nrveh.setVehicleId(label);
            // Latitude and longitude are parsed as floats, and empty or nil text gives null rather
            // than 0.
            nrveh.setLatitude(latitude != null && latitude.length() > 0
                    ? Float.parseFloat(latitude) : null);
            nrveh.setLongitude(longitude != null && longitude.length() > 0
                    ? Float.parseFloat(longitude) : null);
            nrveh.setAddress(dispatchCode);
            // dt text is converted by DateTimeUtils.parseUtcTimestamp, and dist text is parsed as
            // a double for the odometer.
            nrveh.setEventTime(dateTime != null && dateTime.length() > 0
                    ? DateTimeUtils.parseUtcTimestamp(dateTime) : null);
            nrveh.setOdometer(distance != null && distance.length() > 0
                    ? Double.parseDouble(distance) : null);
            // The remaining fields are copied as raw strings, with nil or missing ones as null: dn
            // to event type, dcn to ECM state, rg to driver id, pt to notes and hd to source.
            nrveh.setEventType(driverName);
            nrveh.setEcmState(driverCardNumber);
            nrveh.setDriverId(range);
            nrveh.setNotes(pointType);
            nrveh.setSource(header);
            items.add(nrveh);
            nrveh = null;

            // Reset so that a child missing from the next nrveh gives null instead of this
            // record's value.
            voidText = null;
            label = null;
            latitude = null;
            longitude = null;
            range = null;
            dispatchCode = null;
            dateTime = null;
            distance = null;
            driverName = null;
            driverCardNumber = null;
            pointType = null;
            header = null;
        } else if (localName.equals("void")) {
            // Each branch reads the buffer and nil flag set by this element's own start tag; that
            // holds because these elements have no children.
            voidText = nilFlag ? null : buffer.toString();
        } else if (localName.equals("lt")) {
            latitude = nilFlag ? null : buffer.toString();
        } else if (localName.equals("ln")) {
            longitude = nilFlag ? null : buffer.toString();
        } else if (localName.equals("lb")) {
            label = nilFlag ? null : buffer.toString();
        } else if (localName.equals("rg")) {
            range = nilFlag ? null : buffer.toString();
        } else if (localName.equals("dc")) {
            dispatchCode = nilFlag ? null : buffer.toString();
        } else if (localName.equals("dt")) {
            dateTime = nilFlag ? null : buffer.toString();
        } else if (localName.equals("dist")) {
            distance = nilFlag ? null : buffer.toString();
        } else if (localName.equals("dn")) {
            driverName = nilFlag ? null : buffer.toString();
        } else if (localName.equals("dcn")) {
            driverCardNumber = nilFlag ? null : buffer.toString();
        } else if (localName.equals("pt")) {
            pointType = nilFlag ? null : buffer.toString();
        } else if (localName.equals("hd")) {
            header = nilFlag ? null : buffer.toString();
        }
    }

    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        // Cleared at every start tag so the buffer holds only the text of the element now open.
        buffer.setLength(0);

        // getAttributeValue matches the local name only, so a nil attribute is found whatever
        // namespace prefix it carries.
        final String nilAttrValue = NrvehListParser.getAttributeValue("nil", attributes);
        nilFlag = nilAttrValue != null && nilAttrValue.equals("true");

        if (localName.equals("ArrayOfnrveh")) {
            items = new ArrayList();
        } else if (localName.equals("nrveh")) {
            nrveh = new EventRecord();
        }
    }
}
