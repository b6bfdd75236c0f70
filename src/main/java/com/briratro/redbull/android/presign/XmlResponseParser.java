/*
 * Parses an XML string with a SAX reader driven by StringElementHandler and returns the text of
 * the last "string" element. On any parse failure it logs the exception, broadcasts this class's
 * name through AppUtils and returns null.
 */
package com.briratro.redbull.android.presign;

import android.content.Context;

import com.briratro.redbull.android.service.parsers.XmlParserBase;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class XmlResponseParser extends XmlParserBase {
    private Context context;
    /**
     * The logger is static, so every instance shares it, and each new parser replaces it.
     */
    private static AppLogger logger = null;

	public XmlResponseParser(final Context context) {
        this.context = context;
		logger = AppLogger.getInstance(context);
	}
	
	/**
	 * A null xml makes the StringReader constructor throw NullPointerException before the try
	 * block, so this method does not catch it.
	 */
	public final String parseXmlString(final String xml) {
		final StringReader strReader = new StringReader(xml);
        String returnValue = null;
		
		try {
			// Creates a new instance of a SAX parser factory
			final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

			// Creates a SAX parser using the factory
			final SAXParser saxParser = saxParserFactory.newSAXParser();

			// Creates a reader to read the SAX document
			final XMLReader xmlReader = saxParser.getXMLReader();
			
			// Set the content handler.
			StringElementHandler elementHandler = new StringElementHandler(this, (byte) 0);			
			xmlReader.setContentHandler(elementHandler);

            xmlReader.parse(new InputSource(strReader));
            
            // After a successful parse this is "" when no "string" element was present.
            returnValue = elementHandler.getValue();
            
		} catch (Exception ex) {
			logger.errorWithThrowable("Parse exception", ex);

            AppUtils.broadcastException(context, getClass().getName());
		} finally {
			// Runs on both the success and the failure path.
			strReader.close();
		}

        return returnValue;
	}
}
