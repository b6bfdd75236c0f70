package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads a distance response into a list with one entry per "element".
 */
public final class DriverStatusParser extends XmlParserBase
{
  /**
   * The handler writes straight into drivers. On failure drivers is cleared and this returns null.
   */
  public final List parseDriverStatus(String paramString)
  {
    StringReader localStringReader = new StringReader(paramString);
    try
    {
      SAXParser localSAXParser = SAXParserFactory.newInstance().newSAXParser();
      XMLReader localXMLReader = localSAXParser.getXMLReader();
      // Refuse external entities; readers that do not know these features are left as they are
      try {
        localXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        localXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException localSAXException) {
      }
      // A new handler for each call, but it shares the drivers field of this parser.
      DriverStatusHandler localDriverStatusHandler = new DriverStatusHandler(this, (byte) 0);
      localXMLReader.setContentHandler(localDriverStatusHandler);
      InputSource localInputSource = new InputSource(localStringReader);
      localXMLReader.parse(localInputSource);
      this.drivers = localDriverStatusHandler.getList();
    }
    catch (Exception localException)
    {
      AppLogger localAppLogger = AppLogger.getInstance(this.context);
      localAppLogger.errorWithThrowable("PrsDriverStatus.Parse ", localException);
      this.drivers = null;
    }
    finally
    {
      localStringReader.close();
    }
    return this.drivers;
  }

  public DriverStatusParser(Context paramContext)
  {
    this.drivers = null;
    this.context = paramContext;
  }

  private Context context;
  List drivers;
}
