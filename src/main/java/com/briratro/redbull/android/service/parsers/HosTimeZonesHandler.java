/*
 * Turns an XML list of rbtz elements into RuleEntry objects. The leaf tags id, on and dst are
 * buffered as strings and, when rbtz closes, copied into that element's entry, which is appended
 * to the list created at ArrayOfrbtz. Start tags reset the shared text buffer and note a
 * nil="true" attribute, so a nil leaf is stored as null.
 */
package com.briratro.redbull.android.service.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.briratro.redbull.android.data.hos.RuleEntry;

final class HosTimeZonesHandler extends DefaultHandler
{
	final HosTimeZonesParser parent;

	/**
	 * Null until ArrayOfrbtz opens; getTimeZones returns it as it stands after parsing.
	 */
	private List<RuleEntry> timeZones = null;

	private RuleEntry timeZone = null;

	private String id = null;

	private String startTime = null;

	private String daylightSaving = null;

	private boolean nilFlag = false;

	private HosTimeZonesHandler(HosTimeZonesParser parser)
	{
		super();
		this.parent = parser;
		buffer = new StringBuffer();
	}

	// The byte argument is unused
	HosTimeZonesHandler(HosTimeZonesParser parser, byte b)
	{
		this(parser);
	}

	public final List<RuleEntry> getTimeZones()
	{
		return timeZones;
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
		if(!localName.equals("ArrayOfrbtz"))
		{
			if(localName.equals("rbtz"))
			{
				// Missing or empty id defaults to rule id 1, not 0; "3" gives 3, and non-numeric
				// text throws out of the parse.
				timeZone.setRuleId(id != null && id.length() > 0 ? Integer.parseInt(id) : 1);
				timeZone.setLabel(startTime);
				// dst counts as active only for the exact text "true"; "True" gives false.
				timeZone.setActive(daylightSaving.equals("true"));
				// Cleared so the next rbtz does not reuse these values when it omits a child.
				id = null;
				startTime = null;
				daylightSaving = null;
				timeZones.add(timeZone);
				timeZone = null;
			} else
			if(localName.equals("id"))
				id = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("on"))
				startTime = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("dst"))
				daylightSaving = nilFlag ? null : buffer.toString();
		}
	}

	public final void startDocument() throws SAXException
	{
		super.startDocument();
	}

	public final void startElement(String uri, String localName, String name, Attributes attributes)
	{
		// Resetting per start tag makes each leaf's buffered text exactly its own content.
		buffer.setLength(0);
		// an element marked nil="true" carries no value
		String nilFlagAttr = parent.getAttributeValue("nil", attributes);
		nilFlag = nilFlagAttr != null && nilFlagAttr.equals("true") ? true : false;
		if(localName.equals("ArrayOfrbtz"))
			timeZones = new ArrayList<RuleEntry>();
		else
		if(localName.equals("rbtz"))
			timeZone = new RuleEntry();
	}

	private StringBuffer buffer;
}
