/*
 * Turns the text of a dateTime element into a Calendar via DateTimeUtils.parseUtcTimestamp;
 * getCalendar returns null until that element has closed.
 */
package com.briratro.redbull.android.service.parsers;

import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.Calendar;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class DateTimeHandler extends DefaultHandler
{
  public final Calendar getCalendar()
  {
    return this.calendar;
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
    // No startElement resets the buffer, so it holds all character data read so far in the
    // document; when dateTime is the only element with text, that is exactly its own text.
    if (localName.equals("dateTime"))
      this.calendar = DateTimeUtils.parseUtcTimestamp(this.buffer.toString());
  }

  public final void startDocument()
    throws SAXException
  {
    super.startDocument();
  }

  private DateTimeHandler(DateTimeParser paramDateTimeParser)
  {
    this.buffer = new StringBuffer();
    this.calendar = null;
    owner = paramDateTimeParser;
  }

  DateTimeHandler(DateTimeParser paramDateTimeParser, byte paramByte)
  {
    this(paramDateTimeParser);
  }

  final DateTimeParser owner;
  private StringBuffer buffer;
  private Calendar calendar;
}
