/*
 * Reads the text of an int element as an Integer, keeping -1 when the element is absent, empty or
 * nil. Other elements only reset the buffer and nil state at their start tags.
 */
package com.briratro.redbull.android.service.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class IntegerHandler extends DefaultHandler
{
	final IntegerParser parent;

	/**
	 * -1 is the result when no int element closes during the parse.
	 */
	private Integer value = Integer.valueOf(-1);

	private boolean nilFlag = false;

	private IntegerHandler(IntegerParser p)
	{
		super();
		parent = p;
		buffer = new StringBuffer();
	}

	// The byte argument is unused
	IntegerHandler(IntegerParser p, byte b)
	{
		this(p);
	}

	public final Integer getValue()
	{
		return value;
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
		if(localName.equals("int"))
		{
			String s = nilFlag ? null : buffer.toString();
			// If several int elements appear, the last one wins: "12" gives 12, and a later empty
			// or nil element sets it back to -1.
			value = s != null && s.length() > 0 ? Integer.parseInt(s) : -1;
		}
	}

	public final void startDocument() throws SAXException
	{
		super.startDocument();
	}

	public final void startElement(String uri, String localName, String name, Attributes attributes)
	{
		// Clearing per start tag keeps text from earlier elements out of the int value.
		buffer.setLength(0);
		// an element marked nil="true" carries no value
		String nilFlagAttr = parent.getAttributeValue("nil", attributes);
		nilFlag = nilFlagAttr != null && nilFlagAttr.equals("true") ? true : false;
	}

	private StringBuffer buffer;
}
