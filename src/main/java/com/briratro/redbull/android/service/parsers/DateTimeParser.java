/*
 * Parses an XML string with a dateTime element into a Calendar, returning null when no such
 * element is read or when parsing throws.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class DateTimeParser extends XmlParserBase
{
  public final Calendar parseDateTime(String paramString)
  {
    // A null string throws NullPointerException here, outside the try, so it is not logged.
    StringReader localStringReader = new StringReader(paramString);
    Calendar localCalendar = null;
    try
    {
      SAXParser localSAXParser = SAXParserFactory.newInstance().newSAXParser();
      XMLReader localXMLReader = localSAXParser.getXMLReader();
      // Refuse external entities; readers that do not know these features are left as they are
      try {
        // A throw from this first setFeature skips the second.
        localXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        localXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException localSAXException) {
      }
      DateTimeHandler localDateTimeHandler = new DateTimeHandler(this, (byte) 0);
      localXMLReader.setContentHandler(localDateTimeHandler);
      InputSource localInputSource = new InputSource(localStringReader);
      localXMLReader.parse(localInputSource);
      localCalendar = localDateTimeHandler.getCalendar();
      // The finally block still runs and closes the reader before this value reaches the caller.
      return localCalendar;
    }
    catch (Exception localException)
    {
      AppLogger localAppLogger = AppLogger.getInstance(this.context);
      // This tag is the same one BooleanParser uses, so log lines from the two parsers share it.
      localAppLogger.errorWithThrowable("PrsBoolean.Parse ", localException);
    }
    finally {
      localStringReader.close();
    }
    // Only reached after a logged exception; localCalendar is still null then.
    return localCalendar;
  }

  public DateTimeParser(Context paramContext)
  {
    this.context = paramContext;
  }

  private Context context;
}
