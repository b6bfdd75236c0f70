/*
 * Parses an XML stream with a SAX reader and returns the list built by SyncDataHandler, or null if
 * any step fails. Each parser keeps only the context it was given, which is used for error
 * logging.
 */
package com.briratro.redbull.android.data.storage;

import android.content.Context;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.FileInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class SyncDataParser {
	Context context;

	public SyncDataParser(Context cxt) {
		context = cxt;
	}

	/**
	 * Returns null rather than throwing on any setup or parse error; the list's element type is
	 * whatever SyncDataHandler.getResults produces.
	 */
	public final List parse(FileInputStream xml) {
		List returnList = null;
		try {
			SAXParserFactory fac = SAXParserFactory.newInstance();
			SAXParser parser = fac.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Disable external entities where the parser supports it
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			// The handler gathers results while the reader streams events, so getResults is read
			// only after parse returns.
			SyncDataHandler handler = new SyncDataHandler();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(xml));
			returnList = handler.getResults();
		} catch (Exception ex) {
			AppLogger.getInstance(context);
			AppLogger.errorWithThrowable("PrsSyncData.Parse ", ex);
		}

		return returnList;
	}

}
