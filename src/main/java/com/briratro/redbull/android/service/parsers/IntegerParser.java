/*
 * Parses an XML string carrying a single int value with a SAX reader and a fresh IntegerHandler,
 * returning -1 on failure.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.briratro.redbull.android.util.logging.AppLogger;

public final class IntegerParser extends XmlParserBase
{
	private AppLogger logger = null;

	public IntegerParser(Context appContext)
	{
		logger = AppLogger.getInstance(appContext);
	}

	public final Integer parseInteger(String s)
	{
		// -1 is returned both when the handler finds no value and when parsing throws, so callers
		// cannot tell the two apart.
		Integer intVal = Integer.valueOf(-1);
		StringReader stringReader = new StringReader(s);
		try
		{
			javax.xml.parsers.SAXParserFactory factory = SAXParserFactory.newInstance();
			javax.xml.parsers.SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			IntegerHandler handler = new IntegerHandler(this, (byte)0);
			xmlReader.setContentHandler(handler);
			InputSource inputSource = new InputSource(stringReader);
			xmlReader.parse(inputSource);
			intVal = handler.getValue();
		}
		catch(Exception ex)
		{
			// Exceptions from malformed XML or a non-numeric int body end up here and leave intVal
			// at -1.
			logger.errorWithThrowable("PrsInteger.Parse ", ex);
		}
		finally{
			stringReader.close();
		}
		return intVal;
	}
}
