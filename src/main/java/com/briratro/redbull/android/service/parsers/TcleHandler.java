/*
 * SAX handler that turns an ArrayOftcle document into a list of TimecardEvent objects, one per
 * tcle element. Each child element's text is kept in a string field when the child closes. When
 * tcle closes, the strings are converted and copied into the event, and the fields are reset. A
 * nil attribute of "true" makes a child's value null.
 */
package com.briratro.redbull.android.service.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.util.DateTimeUtils;

final class TcleHandler extends DefaultHandler {

    /**
     * Created when ArrayOftcle opens; if it never opens, getItems returns a new empty list
     * instead.
     */
    private List items;
    private TimecardEvent current;

    private String status = null;
    private String updateTime = null;
    private String lastDateTime = null;
    private String latitude = null;
    private String longitude = null;
    private String mdfeCode = null;
    private String recordId = null;
    private String parentItemId = null;


    private StringBuffer buffer = new StringBuffer();
    private boolean nilFlag = false;
    final TcleListParser owner;


    TcleHandler(TcleListParser ownerMainParser) {
        owner = ownerMainParser;
    }

    public List getItems() {
        return items != null ? items : new ArrayList();
    }

    public void characters(char ch[], int start, int length) {
        buffer.append(ch, start, length);
    }

    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public void endElement(String uri, String localName, String qName) {

        if (localName.equals("ArrayOftcle")) {
        } else if (localName.equals("tcle")) {
            // Empty or nil st text gives type 0; non-numeric text makes parseInt throw and ends
            // the parse.
            current.setType(status != null && status.length() > 0 ? Integer.parseInt(status) : 0);
            // lt and ln are parsed as doubles, with null for empty or nil text.
            current.setLatitude(latitude != null && latitude.length() > 0 ?
                    Double.parseDouble(latitude) : null);
            current.setLongitude(longitude != null && longitude.length() > 0 ?
                    Double.parseDouble(longitude) : null);
            // ldt becomes the start time and udt the event time, both converted by
            // DateTimeUtils.parseUtcTimestamp.
            current.setStartTime(lastDateTime != null && lastDateTime.length() > 0 ? DateTimeUtils
                    .parseUtcTimestamp(lastDateTime) : null);
            current.setTime(updateTime != null && updateTime.length() > 0 ? DateTimeUtils.parseUtcTimestamp(updateTime) : null);
            boolean isSynced = false;
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // mdfe text, including empty or nil, leaves the event unsynced. Example: "TRUE" gives
            // true and "1" gives false.
            current.setSynced(mdfeCode != null && mdfeCode.length() > 0 ? Boolean.parseBoolean(mdfeCode) : isSynced);
            // id and piid become the vehicle id and end vehicle id, or null when empty or nil.
            current.setVehicleId(recordId != null && recordId.length() > 0 ? Integer.parseInt(recordId) : null);
            current.setEndVehicleId(parentItemId != null && parentItemId.length() > 0 ? Integer.parseInt(parentItemId) : null);

            items.add(current);

            // Reset so values do not carry into the next tcle when a child is absent.
            status = null;
            updateTime = null;
            lastDateTime = null;
            latitude = null;
            longitude = null;
            mdfeCode = null;
            recordId = null;
            parentItemId = null;
            current = null;
        } else if (localName.equals("st")) {
            status = nilFlag ? null : buffer.toString();
        } else if (localName.equals("udt")) {
            updateTime = nilFlag ? null : buffer.toString();
        } else if (localName.equals("ldt")) {
            lastDateTime = nilFlag ? null : buffer.toString();
        } else if (localName.equals("lt")) {
            latitude = nilFlag ? null : buffer.toString();
        } else if (localName.equals("ln")) {
            longitude = nilFlag ? null : buffer.toString();
        } else if (localName.equals("mdfe")) {
            mdfeCode = nilFlag ? null : buffer.toString();
        } else if (localName.equals("id")) {
            recordId = nilFlag ? null : buffer.toString();
        } else if (localName.equals("piid")) {
            parentItemId = nilFlag ? null : buffer.toString();
        }
    }

    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        // Cleared at each start tag so a closing leaf sees only its own text.
        buffer.setLength(0);

        final String nilAttrValue = TcleListParser.getAttributeValue("nil", attributes);
        // Read by endElement for the leaf just closed, since that leaf's start tag was the last
        // one seen.
        nilFlag = nilAttrValue != null && nilAttrValue.equals("true");

        if (localName.equals("ArrayOftcle")) {
            items = new ArrayList();
        } else if (localName.equals("tcle")) {
            current = new TimecardEvent();
        }
    }
}
