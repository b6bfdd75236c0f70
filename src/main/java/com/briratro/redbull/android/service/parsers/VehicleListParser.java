/*
 * Parses an XML string of veh records into a list of EventUploader objects with VehicleHandler.
 * Exceptions are logged and give null, as does a document without ArrayOfveh. The reader is closed
 * in every case.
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

public final class VehicleListParser extends XmlParserBase {

    /**
     * Kept only for logging; the logger is fetched with it when an error is caught, not in the
     * constructor.
     */
    private Context context;

    public VehicleListParser(Context theContext) {
        context = theContext;
    }

    public List parse(String data) {

        List items = null;
        StringReader reader = new StringReader(data);

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            VehicleHandler handler = new VehicleHandler(this);
            xr.setContentHandler(handler);
            xr.parse(new InputSource(reader));

            items = handler.getItems();

        } catch (Exception theException) {
            AppLogger.getInstance(context);
            AppLogger.errorWithThrowable("PrsVehicles.Parse ", theException);
        } finally {
            reader.close();
        }
        return items;
    }
}
