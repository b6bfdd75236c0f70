/*
 * Parses an XML string with a SAX reader driven by a JobsXmlHandler and returns that handler's
 * getJobs result as a raw List, or null if parsing throws.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.briratro.redbull.android.util.logging.AppLogger;

public final class ListParser extends XmlParserBase
{
	Context context = null;

	AppLogger logger = null;

	public ListParser(Context context)
	{
		this.context = context;
		// The logger is fetched once here and reused for every parseList call.
		logger = AppLogger.getInstance(context);
	}

	public final List parseList(String s)
	{
		List alist = null;
		StringReader stringReader = new StringReader(s);
		try
		{
			javax.xml.parsers.SAXParserFactory factory = SAXParserFactory.newInstance();
			javax.xml.parsers.SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// A fresh handler per call keeps results from one parse out of the next.
			JobsXmlHandler handler = new JobsXmlHandler(this, (byte)0);
			xmlReader.setContentHandler(handler);
			InputSource inputSource = new InputSource(stringReader);
			xmlReader.parse(inputSource);
			alist = handler.getJobs();
		}
		catch(Exception ex)
		{
			logger.errorWithThrowable("Parse exception", ex);
		}
		finally{
			stringReader.close();
		}
		// Null when an exception was logged above, otherwise whatever getJobs returned.
		return alist;
	}
}
