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
 * Parses a distance list with DriverStatusListHandler, using a new handler on each call.
 */
public final class DriverStatusListParser extends XmlParserBase
{
  /**
   * Returns null when the parse throws. The error is logged under the same tag as
   * DistanceMatrixParser. A null string throws before the try block.
   */
  public final List parseStatuses(String paramString)
  {
    List localObject2 = null;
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
      DriverStatusListHandler localStatusListHandler = new DriverStatusListHandler(this, (byte) 0);
      localXMLReader.setContentHandler(localStatusListHandler);
      InputSource localInputSource = new InputSource(localStringReader);
      localXMLReader.parse(localInputSource);
      localObject2 = localStatusListHandler.getStatuses();
      return localObject2;
    }
    catch (Exception localException)
    {
      AppLogger localAppLogger = AppLogger.getInstance(this.context);
      localAppLogger.errorWithThrowable("PrsDriverStatus.Parse ", localException);
    }
    finally {
      localStringReader.close();
    }
    return localObject2;
  }

  public DriverStatusListParser(Context paramContext)
  {
    this.context = paramContext;
  }

  private Context context;
}
