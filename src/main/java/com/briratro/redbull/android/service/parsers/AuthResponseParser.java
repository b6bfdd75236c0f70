/*
 * Parses an XML authentication response string into a DriverDetails object, using a SAX reader
 * driven by an AuthResponseHandler that receives this parser. Any exception from setup or parsing
 * is logged and the method returns null. The string reader is closed in every case.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class AuthResponseParser extends XmlParserBase {

    private AppLogger logger = null;

    public AuthResponseParser(Context theContext) {
        logger = AppLogger.getInstance(theContext);
    }

    public DriverDetails parse(String data) {
        AuthResponseHandler handler;
        DriverDetails authResponse = null;
        StringReader reader = new StringReader(data);
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            handler = new AuthResponseHandler(this, (byte) 0);
            xr.setContentHandler(handler);
            xr.parse(new InputSource(reader));
            // Returns whatever the handler built by the end of the document, which may itself be
            // null.
            authResponse = handler.getAuthResponse();
        } catch (Exception e) {
            AppLogger.errorWithThrowable("PrsAuthResponse.parse() ", e);
        } finally {
            reader.close();
        }
        return authResponse;
    }
}
