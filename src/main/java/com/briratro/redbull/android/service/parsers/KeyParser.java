/*
 * Extracts a key string from an XML response by running KeyHandler over it with a SAX reader. Any
 * exception is logged and null is returned, and the reader is closed in every case.
 */
package com.briratro.redbull.android.service.parsers;

import android.content.Context;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The class KeyParser returns the key extracted from the XML response
 * document. The result is null if the key cannot be found.
 *
 */
public final class KeyParser extends XmlParserBase {

    /**
     * Static, so each new KeyParser replaces the logger for all instances.
     */
    private static AppLogger logger = null;

    public KeyParser(Context theContext) {
        logger = AppLogger.getInstance(theContext);
    }

    public String parseKey(String data) {
        String key = null;
        StringReader reader = new StringReader(data);
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            KeyHandler handler =new KeyHandler(this);
            xr.setContentHandler(handler);
            xr.parse(new InputSource(reader));
            // If several key elements appear, the last one read wins; if there are none, this is
            // null.
            key = handler.getKey();
        } catch (Exception e) {
            AppLogger.errorWithThrowable("Parse exception", e);
        } finally {
            reader.close();
        }
        return key;
    }
}
