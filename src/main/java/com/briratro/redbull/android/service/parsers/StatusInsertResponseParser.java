/*
 * Parses a status insert response XML string into a DriverDetail using a SAX reader and a fresh
 * StatusInsertResponseHandler; any failure is logged and null is returned.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.briratro.redbull.android.data.hos.DriverDetail;
import com.briratro.redbull.android.util.logging.AppLogger;

public final class StatusInsertResponseParser extends XmlParserBase
{
	private AppLogger logger = null;

	public StatusInsertResponseParser(Context appContext)
	{
		logger = AppLogger.getInstance(appContext);
	}

	public final DriverDetail parseInsertResponse(String s)
	{
		DriverDetail driverDetail = null;
		StringReader stringReader = new StringReader(s);
		try
		{
			javax.xml.parsers.SAXParserFactory factory = SAXParserFactory.newInstance();
			javax.xml.parsers.SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			StatusInsertResponseHandler handler = new StatusInsertResponseHandler(this, (byte)0);
			xmlReader.setContentHandler(handler);
			InputSource inputSource = new InputSource(stringReader);
			xmlReader.parse(inputSource);
			// Assigned only after parse returns normally, so an exception inside the handler, such
			// as a non-numeric st value, leaves the result null.
			driverDetail = handler.getResponse();
		}
		catch(Exception ex)
		{
			logger.errorWithThrowable("PrsDriverStatusInsertReponse.parse() ", ex);
		}
		finally{
			stringReader.close();
		}
		return driverDetail;
	}
}
