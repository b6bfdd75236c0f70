/*
 * Collects the inspection records of an XML document into a list of DefectReport objects, one per
 * drinsp element, as SAX callbacks arrive. startElement clears the shared text buffer and records
 * whether the element carries nil="true". characters appends text to that buffer. endElement
 * copies the buffer into the string field for the leaf tag; on the closing drinsp tag it converts
 * those strings into the current report, appends it and clears every field. ArrayOfdrinsp must
 * open before any drinsp, because it creates the list each finished report joins, and
 * getInspections hands that list back after parsing.
 */
package com.briratro.redbull.android.service.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.util.DateTimeUtils;

final class DriverInspectionHandler extends DefaultHandler
{
	final DriverInspectionParser parent;

	/**
	 * Created when ArrayOfdrinsp opens; if that tag never appears it stays null, and that null is
	 * what getInspections returns.
	 */
	List<DefectReport> inspections;

	/**
	 * The report being filled; it exists only between a drinsp start tag and its end tag.
	 */
	DefectReport inspection;

	private String docId = null;

	private String driverName = null;

	private String imei = null;

	private String truck = null;

	private String trailer = null;

	private String dateTime = null;

	private String dutyFlag = null;

	private String notes = null;

	private String rate = null;

	private String pick = null;

	/**
	 * Set at every start tag, so at a leaf's end tag it reflects that leaf's own nil attribute,
	 * since no child element starts in between.
	 */
	private boolean nilFlag = false;

	private DriverInspectionHandler(DriverInspectionParser parser)
	{
		super();
		this.parent = parser;
		buffer = new StringBuffer();
	}

	// The byte argument is unused
	DriverInspectionHandler(DriverInspectionParser parser, byte b)
	{
		this(parser);
	}

	public final List<DefectReport> getInspections()
	{
		return inspections;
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
		if(!localName.equals("ArrayOfdrinsp"))
			if(localName.equals("drinsp"))
			{
				// Empty or missing doid gives driver id 0; non-numeric text throws
				// NumberFormatException out of the SAX parse, where the parser catches it.
				inspection.setDriverId(docId != null && docId.length() > 0 ? Integer.parseInt(docId) : 0);
				inspection.setTruck(truck);
				inspection.setTrailer(trailer);
				inspection.setDriverName(driverName);
				inspection.setVehicleId(imei);
				// Boolean.parseBoolean ignores case and treats anything else as false, so "True"
				// gives true and "yes" gives false.
				Boolean dutyFlagBool = dutyFlag != null && dutyFlag.length() > 0 ? Boolean.valueOf(Boolean.parseBoolean(dutyFlag)) : null;
				inspection.setDefectFound(dutyFlagBool.booleanValue());
				inspection.setDefectDetail(notes);
				inspection.setDate(dateTime != null && dateTime.length() > 0 ? DateTimeUtils.parseUtcTimestamp(dateTime) : null);
				inspection.setDownloadTime(rate != null && rate.length() > 0 ? DateTimeUtils.parseUtcTimestamp(rate) : null);
				// pk is parsed as an int and widened to long, with 0 when absent or empty; "42"
				// becomes 42L.
				inspection.setDbKey(pick != null && pick.length() > 0 ? Integer.parseInt(pick) : 0L);
				inspections.add(inspection);
				inspection = null;
				// Clearing every field means a later drinsp that omits a child does not inherit
				// this record's value for it.
				docId = null;
				driverName = null;
				imei = null;
				trailer = null;
				truck = null;
				dateTime = null;
				notes = null;
				dutyFlag = null;
				rate = null;
				pick = null;
			} else
			if(localName.equals("doid"))
				docId = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("dn"))
				driverName = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("trk"))
				truck = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("trl"))
				trailer = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("bimei"))
				imei = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("df"))
				dutyFlag = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("nt"))
				notes = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("dt"))
				dateTime = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("rt"))
				rate = nilFlag ? null : buffer.toString();
			else
			if(localName.equals("pk"))
				pick = nilFlag ? null : buffer.toString();
	}

	public final void startDocument() throws SAXException
	{
		super.startDocument();
	}

	public final void startElement(String uri, String localName, String name, Attributes attributes)
	{
		// Reset at every start tag so that at a leaf's end tag the buffer holds only that leaf's
		// text, even when the parser delivers it over several characters calls.
		buffer.setLength(0);
		// an element marked nil="true" carries no value
		String nilFlagAttr = parent.getAttributeValue("nil", attributes);
		nilFlag = nilFlagAttr != null && nilFlagAttr.equals("true") ? true : false;
		if(localName.equals("ArrayOfdrinsp"))
			inspections = new ArrayList<DefectReport>();
		else
		if(localName.equals("drinsp"))
			inspection = new DefectReport();
	}

	private StringBuffer buffer;
}
