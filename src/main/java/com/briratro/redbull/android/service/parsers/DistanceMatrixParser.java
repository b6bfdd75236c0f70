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
public final class DistanceMatrixParser extends XmlParserBase
{
  /**
   * The handler writes straight into distances. On failure distances is cleared and this returns null.
   */
  public final List parseDistances(String paramString)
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
      // A new handler for each call, but it shares the distances field of this parser.
      DistanceMatrixHandler localDistanceMatrixHandler = new DistanceMatrixHandler(this, (byte) 0);
      localXMLReader.setContentHandler(localDistanceMatrixHandler);
      InputSource localInputSource = new InputSource(localStringReader);
      localXMLReader.parse(localInputSource);
      this.distances = localDistanceMatrixHandler.getList();
    }
    catch (Exception localException)
    {
      AppLogger localAppLogger = AppLogger.getInstance(this.context);
      localAppLogger.errorWithThrowable("PrsDriverStatus.Parse ", localException);
      this.distances = null;
    }
    finally
    {
      localStringReader.close();
    }
    return this.distances;
  }

  public DistanceMatrixParser(Context paramContext)
  {
    this.distances = null;
    this.context = paramContext;
  }

  private Context context;
  List distances;
}
