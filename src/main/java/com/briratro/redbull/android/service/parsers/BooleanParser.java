/*
 * Parses an XML string holding one boolean element and returns its value, falling back to false
 * when parsing throws; the context is used only to reach the logger.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class BooleanParser extends XmlParserBase
{
  public final Boolean parseBoolean(String paramString)
  {
    boolean bool = false;
    // A null string makes the StringReader constructor throw NullPointerException before the try,
    // so the caller gets that exception rather than false.
    StringReader localStringReader = new StringReader(paramString);
    try
    {
      SAXParser localSAXParser = SAXParserFactory.newInstance().newSAXParser();
      XMLReader localXMLReader = localSAXParser.getXMLReader();
      // Refuse external entities; readers that do not know these features are left as they are
      try {
        // If this first setFeature throws, the second is not attempted.
        localXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        localXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException localSAXException) {
      }
      // A new handler per call, so no handler state carries over between parses.
      BooleanHandler localBooleanHandler = new BooleanHandler(this, (byte) 0);
      localXMLReader.setContentHandler(localBooleanHandler);
      InputSource localInputSource = new InputSource(localStringReader);
      localXMLReader.parse(localInputSource);
      bool = localBooleanHandler.getResult();
      return bool;
    }
    catch (Exception localException)
    {
      AppLogger localAppLogger = AppLogger.getInstance(this.context);
      localAppLogger.errorWithThrowable("PrsBoolean.Parse ", localException);
    }
    finally {
      localStringReader.close();
    }
    // Reached only after an exception was logged, so bool is still false here.
    return Boolean.valueOf(bool);
  }

  public BooleanParser(Context paramContext)
  {
    this.context = paramContext;
  }

  private Context context;
}
