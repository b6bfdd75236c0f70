/*
 * Parses an XML string of tcle records into a list of TimecardEvent objects with TcleHandler. A
 * parse that completes always returns a list, empty if there was no ArrayOftcle element. Any
 * exception is logged and gives null. The reader is closed in every case.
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
 * The Class TcleListParser deserializes a list Timecard event objects from the
 * tcle XML structure.
 *
 */
public final class TcleListParser extends XmlParserBase {

    AppLogger logger = null;

    public TcleListParser(Context theContext) {
        logger = AppLogger.getInstance(theContext);
    }

    public List parse(String data) {

        List event = null;
        StringReader reader = new StringReader(data);

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            TcleHandler handler = new TcleHandler(this);
            xr.setContentHandler(handler);
            xr.parse(new InputSource(reader));
            event = handler.getItems();
        } catch (Exception e) {
            AppLogger.errorWithThrowable("Parse exception", e);
        } finally {
            reader.close();
        }
        return event;
    }
}
