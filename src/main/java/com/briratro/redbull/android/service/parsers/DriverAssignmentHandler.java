/*
 * Reads a curdrvasgn element into a SyncRequest through SAX callbacks. Child tags store their
 * text, or null when marked nil, in pending string fields. When curdrvasgn closes, those strings
 * are converted to numbers and Calendars, set on the SyncRequest created at its start, and then
 * cleared. getAssignment returns that object, or null if no curdrvasgn was seen; with several, the
 * last one wins.
 */
package com.briratro.redbull.android.service.parsers;

import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class DriverAssignmentHandler extends DefaultHandler
{
  public final SyncRequest getAssignment()
  {
    return this.assignment;
  }

  public final void characters(char[] ac, int i, int j)
  {
    this.buffer.append(ac, i, j);
  }

  public final void endDocument()
    throws SAXException
  {
    super.endDocument();
  }

  public final void endElement(String uri, String localName, String name)
  {
    if (localName.equals("curdrvasgn"))
    {
      // doid: null or empty gives 0, otherwise Integer.parseInt, which throws on non-numeric text.
      this.assignment.setSequenceNumber(((this.doid != null) && (this.doid.length() > 0)) ? Integer.parseInt(this.doid) : 0);
      // imei goes to the timestamp; only null maps to 0L, so empty text reaches Long.parseLong and
      // throws NumberFormatException.
      this.assignment.setTimestamp(Long.valueOf(this.imei != null ? Long.parseLong(this.imei) : 0L));

      Calendar startTime = null;
      // Missing or empty start and end dates become null Calendars instead of being parsed.
      if ((this.startDate != null) && (this.startDate.length() > 0)) {
        startTime = DateTimeUtils.parseUtcTimestamp(this.startDate);
      }
      this.assignment.setStartTime(startTime);

      Calendar endTime = null;
      if ((this.endDate != null) && (this.endDate.length() > 0)) {
        endTime = DateTimeUtils.parseUtcTimestamp(this.endDate);
      }
      this.assignment.setEndTime(endTime);
      // void: null gives 0; any other text goes through Integer.parseInt.
      this.assignment.setStatusCode(Integer.valueOf(this.voidCode != null ? Integer.parseInt(this.voidCode) : 0));

      this.assignment.setMessage(this.label);
      this.assignment.setPayload(this.regCode);

      // Cleared so a later curdrvasgn does not reuse values from this one.
      this.doid = null;
      this.imei = null;
      this.startDate = null;
      this.endDate = null;
      this.voidCode = null;
      this.label = null;
      this.regCode = null;
    }
    else if (localName.equals("doid"))
    {
      this.doid = this.inNil ? null : this.buffer.toString();
    }
    else if (localName.equals("imei"))
    {
      this.imei = this.inNil ? null : this.buffer.toString();
    }
    else if (localName.equals("stdt"))
    {
      this.startDate = this.inNil ? null : this.buffer.toString();
    }
    else if (localName.equals("endt"))
    {
      this.endDate = this.inNil ? null : this.buffer.toString();
    }
    else if (localName.equals("void"))
    {
      this.voidCode = this.inNil ? null : this.buffer.toString();
    }
    else if (localName.equals("lab"))
    {
      this.label = this.inNil ? null : this.buffer.toString();
    }
    else
    {
      // Any other tag is ignored.
      if (!localName.equals("reg")) {
    	  return;
      }

      this.regCode = this.inNil ? null : this.buffer.toString();
    }
  }

  public final void startDocument()
    throws SAXException
  {
    super.startDocument();
  }

  public final void startElement(String uri, String localName, String name, Attributes attributes)
  {
    // Reset on each start tag, so an end tag sees only the text since the latest start tag, and
    // inNil describes that latest element.
    this.buffer.setLength(0);
    String nilStr = DriverAssignmentParser.getAttributeValue("nil", attributes);
    this.inNil = ((nilStr != null) && (nilStr.equals("true")));
    if (localName.equals("curdrvasgn"))
      this.assignment = new SyncRequest();
  }

  private DriverAssignmentHandler(DriverAssignmentParser paramDriverAssignmentParser)
  {
    this.assignment = null;
    this.doid = null;
    this.imei = null;
    this.startDate = null;
    this.endDate = null;
    this.voidCode = null;
    this.regCode = null;
    this.label = null;
    this.inNil = false;
    this.buffer = new StringBuffer();
    owner = paramDriverAssignmentParser;
  }

  /**
   * The byte argument is unused; DriverAssignmentParser calls this constructor with 0.
   */
  DriverAssignmentHandler(DriverAssignmentParser paramDriverAssignmentParser, byte paramByte)
  {
    this(paramDriverAssignmentParser);
  }

  final DriverAssignmentParser owner;
  private SyncRequest assignment;
  private StringBuffer buffer;
  private boolean inNil;
  private String doid;
  private String imei;
  private String startDate;
  private String endDate;
  private String voidCode;
  private String regCode;
  private String label;
}
