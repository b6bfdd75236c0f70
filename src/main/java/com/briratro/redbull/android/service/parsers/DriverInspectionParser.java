/*
 * Parses an XML string of driver inspections into DefectReport objects by running a fresh SAX
 * reader with a DriverInspectionHandler, which calls back into this parser's getAttributeValue to
 * detect nil elements.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.util.logging.AppLogger;

public final class DriverInspectionParser extends XmlParserBase
{
	AppLogger logger = null;

	public DriverInspectionParser(Context appContext)
	{
		logger = AppLogger.getInstance(appContext);
	}

	public final List<DefectReport> parseDriverInspections(String result)
	{
		List<DefectReport> insp = null;
		StringReader stringReader = new StringReader(result);
		try
		{
			javax.xml.parsers.SAXParserFactory factory = SAXParserFactory.newInstance();
			javax.xml.parsers.SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// A new handler per call keeps the list and field state of one parse from carrying
			// into the next.
			DriverInspectionHandler handler = new DriverInspectionHandler(this, (byte)0);
			xmlReader.setContentHandler(handler);
			InputSource inputSource = new InputSource(stringReader);
			xmlReader.parse(inputSource);
			insp = handler.getInspections();
		}
		catch(Exception ex)
		{
			// Any failure, malformed XML or a number the handler cannot parse, is logged here and
			// null is returned, because insp is assigned only after parse completes.
			logger.errorWithThrowable("Parse exception", ex);
		}
		finally{
			stringReader.close();
		}
		return insp;
	}
}
