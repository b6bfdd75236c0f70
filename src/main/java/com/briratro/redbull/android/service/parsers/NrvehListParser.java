/*
 * Parses an XML string of nrveh records into a list of EventRecord objects with NrvehHandler.
 * Exceptions, including number format errors raised inside the handler, are logged and null is
 * returned. The reader is closed in every case.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The Class NrvehListParser deserializes a list of event records from the
 * nrveh XML structure.
 *
 */
public final class NrvehListParser extends XmlParserBase {

    AppLogger logger = null;

    public NrvehListParser(Context theContext) {
        logger = AppLogger.getInstance(theContext);
    }

    public List parse(String data) {

        List event = null;
        StringReader reader = new StringReader(data);

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            NrvehHandler handler = new NrvehHandler(this);
            xr.setContentHandler(handler);
            xr.parse(new InputSource(reader));
            // Null when the document has no ArrayOfnrveh root.
            event = handler.getItems();
        } catch (Exception e) {
            AppLogger.errorWithThrowable("Parse exception", e);
        } finally {
            reader.close();
        }
        return event;
    }
}
