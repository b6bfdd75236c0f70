/*
 * Wraps the given string in a <cnsw><cs>…</cs></cnsw> XML document using Android's XmlSerializer
 * writing to a StringWriter. Returns null if serialization throws.
 */
package com.briratro.redbull.android.presign;

import android.util.Xml;

import com.briratro.redbull.android.service.parsers.ParserContract;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public final class XmlRequestBuilder extends ParserContract {
	XmlRequestBuilder() {
	}
	
	public static String buildRequestXml(String canonicalHeaders){
		String responseXml = null;

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			
			serializer.setOutput(writer);
			serializer.startDocument(null, null);
			
				serializer.startTag("", "cnsw");
					serializer.startTag("", "cs");
						// text() escapes markup characters such as < and &, so any input string
						// gives well-formed XML.
						serializer.text(canonicalHeaders);
					serializer.endTag("", "cs");	
				serializer.endTag("", "cnsw");
			serializer.endDocument();
			
			responseXml = writer.toString();
		} catch (Exception ex) {
			// Any errors we can carry on
		}

		return responseXml;
	}
}
