/*
 * Reads a single istrsp response into a DriverDetail. The istrsp start tag creates the object, the
 * leaf tags guid, st, mt and addr are buffered as strings, and the istrsp end tag copies them into
 * it. As in the other handlers, each start tag clears the shared buffer and records a nil="true"
 * attribute so that nil leaves become null.
 */
package com.briratro.redbull.android.service.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.briratro.redbull.android.data.hos.DriverDetail;

final class StatusInsertResponseHandler extends DefaultHandler
{
	final StatusInsertResponseParser parent;

	/**
	 * Null until istrsp opens, and returned as it stands by getResponse.
	 */
	private DriverDetail response = null;

	private String guid = null;

	private String statusCode = null;

	private String messageText = null;

	private String address = null;

	private boolean nilFlag = false;

	private StatusInsertResponseHandler(StatusInsertResponseParser parser)
	{
		super();
		this.parent = parser;
		buffer = new StringBuffer();
	}

	// The byte argument is unused
	StatusInsertResponseHandler(StatusInsertResponseParser parser, byte b)
	{
		this(parser);
	}

	public final DriverDetail getResponse()
	{
		return response;
	}

	public final void characters(char ch[], int start, int length)
	{
		buffer.append(ch, start, length);
	}

	public final void endDocument() throws SAXException
	{
		super.endDocument();
	}

	public final void endElement(String uri, String localName, String name)
	{
		if(localName.equals("istrsp"))
		{
			response.setDriverName(guid);
			// st defaults to -1 when absent or empty; mt is parsed as a long, 0 when absent, so
			// "1500" gives 1500L.
			response.setDriverNumber(statusCode != null && statusCode.length() > 0 ? Integer.parseInt(statusCode) : -1);
			response.setLoginTime(messageText != null && messageText.length() > 0 ? Long.parseLong(messageText) : 0L);
			// addr falls back to the empty string, while guid is passed on and may be null.
			response.setLicense(address != null ? address : "");
			// Cleared so a second istrsp in the same document would not reuse these strings.
			guid = null;
			statusCode = null;
			messageText = null;
			address = null;
		} else
		if(localName.equals("guid"))
			guid = nilFlag ? null : buffer.toString();
		else
		if(localName.equals("st"))
			statusCode = nilFlag ? null : buffer.toString();
		else
		if(localName.equals("mt"))
			messageText = nilFlag ? null : buffer.toString();
		else
		if(localName.equals("addr"))
			address = nilFlag ? null : buffer.toString();
	}

	public final void startDocument() throws SAXException
	{
		super.startDocument();
	}

	public final void startElement(String uri, String localName, String name, Attributes attributes)
	{
		buffer.setLength(0);
		// an element marked nil="true" carries no value
		String nilFlagAttr = parent.getAttributeValue("nil", attributes);
		nilFlag = nilFlagAttr != null && nilFlagAttr.equals("true") ? true : false;
		if(localName.equals("istrsp"))
			response = new DriverDetail();
	}

	private StringBuffer buffer;
}
