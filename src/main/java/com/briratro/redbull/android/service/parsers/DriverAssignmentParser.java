/*
 * Parses an XML string holding a curdrvasgn element into a SyncRequest, using a new
 * DriverAssignmentHandler per call. It returns null when no such element is read or when parsing
 * throws; the context is used only to reach the logger.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class DriverAssignmentParser extends XmlParserBase
{
  public final SyncRequest parseDriverAssignment(String paramString)
  {
    Object localObject2 = null;
    // A null string throws NullPointerException here, before the try, so it is neither caught nor
    // logged.
    StringReader localStringReader = new StringReader(paramString);
    try
    {
      SAXParser localSAXParser = SAXParserFactory.newInstance().newSAXParser();
      XMLReader localXMLReader = localSAXParser.getXMLReader();
      // Refuse external entities; readers that do not know these features are left as they are
      try {
        // If this first setFeature throws, the second is skipped.
        localXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        localXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException localSAXException) {
      }
      DriverAssignmentHandler localDriverAssignmentHandler = new DriverAssignmentHandler(this, (byte) 0);
      localXMLReader.setContentHandler(localDriverAssignmentHandler);
      InputSource localInputSource = new InputSource(localStringReader);
      localXMLReader.parse(localInputSource);
      localObject2 = localDriverAssignmentHandler.getAssignment();
      // The finally block closes the reader before the caller gets this value.
      return (SyncRequest)localObject2;
    }
    catch (Exception localException)
    {
      AppLogger localAppLogger = AppLogger.getInstance(this.context);
      localAppLogger.errorWithThrowable("PrsDriverAssignment.Parse ", localException);
    }
    finally {
      localStringReader.close();
    }
    // Reached only after a logged exception, with localObject2 still null.
    return (SyncRequest)localObject2;
  }

  public DriverAssignmentParser(Context paramContext)
  {
    this.context = paramContext;
  }

  private Context context;
}
