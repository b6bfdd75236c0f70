/*
 * Parses an insert response XML string into a TimecardStatus using InsertResponseHandler.
 * Exceptions from SAX setup or parsing are logged and give null, including number format errors
 * thrown inside the handler. The reader is closed in every case.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import com.briratro.redbull.android.data.timecard.TimecardStatus;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class InsertResponseParser extends XmlParserBase {

    AppLogger logger = null;

    public InsertResponseParser(Context theContext) {
        logger = AppLogger.getInstance(theContext);
    }

    public TimecardStatus parse(String data) {

        TimecardStatus record = null;
        StringReader reader = new StringReader(data);

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            InsertResponseHandler handler = new InsertResponseHandler(this);
            xr.setContentHandler(handler);
            xr.parse(new InputSource(reader));
            // Null when no a8insrsp element was found.
            record = handler.getResult();
        } catch (Exception e) {
            AppLogger.errorWithThrowable("Parse exception", e);
        } finally {
            reader.close();
        }
        return record;
    }
}
