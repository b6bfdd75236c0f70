/*
 * Parses an XML string into RuleEntry objects by running a SAX reader with a fresh
 * HosTimeZonesHandler, returning null when anything in the parse throws.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.util.logging.AppLogger;

public final class HosTimeZonesParser extends XmlParserBase
{
	/**
	 * Kept so the logger can be obtained when an error is reported.
	 */
	private Context context = null;

	public HosTimeZonesParser(Context cont)
	{
		context = cont;
	}

	public final List<RuleEntry> parseHosTimeZones(String s)
	{
		List<RuleEntry> list = null;
		StringReader stringReader = new StringReader(s);
		try
		{
			javax.xml.parsers.SAXParserFactory factory = SAXParserFactory.newInstance();
			javax.xml.parsers.SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			HosTimeZonesHandler handler = new HosTimeZonesHandler(this, (byte)0);
			xmlReader.setContentHandler(handler);
			InputSource inputSource = new InputSource(stringReader);
			xmlReader.parse(inputSource);
			list = handler.getTimeZones();
		}
		catch(Exception ex)
		{
			// getInstance is called with the stored context before the static errorWithThrowable
			// call; its return value is not kept.
			AppLogger.getInstance(context);
			AppLogger.errorWithThrowable("PrsHosTimeZones.Parse ", ex);
		}
		finally{
			stringReader.close();
		}
		// Null if parsing threw or the document had no ArrayOfrbtz root.
		return list;
	}
}
