/*
 * Builds a list of StatusRecord objects from an XML document, one per drstatus element, using the
 * same buffer-per-element SAX pattern as the other handlers in this package. startElement empties
 * the shared buffer, notes a nil="true" attribute, and creates the list on ArrayOfdrstatus or a
 * new record on drstatus. endElement stores each leaf's text, or null when nil, in the string
 * field for that tag. When drstatus closes, every stored string is converted to its typed value
 * and passed to a setter, the record is appended and all fields are cleared.
 */
package com.briratro.redbull.android.service.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.util.DateTimeUtils;

final class DriverStatusListHandler extends DefaultHandler
{
	final DriverStatusListParser parent;

	/**
	 * Null until ArrayOfdrstatus opens; getStatuses returns whatever is here after parsing, so a
	 * document without that root yields null.
	 */
	private List<StatusRecord> statuses = null;

	/**
	 * Record under construction, present only between a drstatus start tag and its end tag.
	 */
	private StatusRecord status = null;

	private String docId = null;

	private String imei = null;

	private String startDate = null;

	private String endDate = null;

	private String stopCode = null;

	private String cdFlag = null;

	private String tripName = null;

	private String shipDocCode = null;

	private String latitude = null;

	private String longitude = null;

	private String address = null;

	private String odometer = null;

	private String drNote = null;

	private String modNote = null;

	private String confirmed = null;

	private String guid = null;

	private String modDateTicks = null;

	private String dot = null;

	private String createdName = null;

	private String timeZone = null;

	private String t4dru = null;

	private String t4drr = null;

	private String t4odu = null;

	private String t4odr = null;

	private String wku = null;

	private String wkr = null;

	private String vcbm = null;

	private String dcbm = null;

	private String rc = null;

	private String cdoid = null;

	private String mf = null;

	private String hf = null;

	private String trknm = null;

	private String auto = null;

	private String dod = null;

	private String wtime = null;

	/**
	 * Nil state of the element most recently started; for a leaf this is the leaf itself when its
	 * end tag arrives.
	 */
	private boolean nilFlag = false;

	private DriverStatusListHandler(DriverStatusListParser parser)
	{
		super();
		this.parent = parser;
		buffer = new StringBuffer();
	}

	// The byte argument is unused
	DriverStatusListHandler(DriverStatusListParser parser, byte b)
	{
		this(parser);
	}

	public final List<StatusRecord> getStatuses()
	{
		return statuses;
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
		// The closing root tag does nothing, since the list is already complete by then.
		if(!localName.equals("ArrayOfdrstatus")){
			if(localName.equals("drstatus"))
			{
				// Numeric fields follow one pattern: null or empty text gives a default, otherwise
				// the text is parsed, and a bad number throws NumberFormatException out of the
				// parse, where the parser logs it and returns null.
				status.setRecordType(docId != null && docId.length() > 0 ? Integer.parseInt(docId) : 0);
				// String fields guarded by a null check fall back to the empty string, while guid
				// and crnm are passed on without one and can stay null.
				status.setDriverId(imei != null ? imei : "");
				// stdt and mddt are parsed as UTC timestamps by DateTimeUtils; absent or empty
				// text gives null.
				status.setStatusTime(startDate != null && startDate.length() > 0 ? DateTimeUtils.parseUtcTimestamp(startDate) : null);
				status.setEndTime(endDate != null && endDate.length() > 0 ? DateTimeUtils.parseUtcTimestamp(endDate) : null);
				status.setStatusCode(stopCode != null && stopCode.length() > 0 ? Integer.parseInt(stopCode) : 0);
				// cdfl and cnfm compare against the exact text "true", so "True" or "1" give
				// false.
				status.setFlagged(cdFlag.equals("true"));
				status.setLocation(tripName != null ? tripName : "");
				status.setEndLocation(shipDocCode != null ? shipDocCode : "");
				status.setLatitude(latitude != null && latitude.length() > 0 ? Float.parseFloat(latitude) : 0.0F);
				status.setLongitude(longitude != null && longitude.length() > 0 ? Float.parseFloat(longitude) : 0.0F);
				status.setVehicleId(address != null ? address : "");
				status.setAccuracy(odometer != null && odometer.length() > 0 ? Float.parseFloat(odometer) : 0.0F);
				status.setDriverName(drNote != null ? drNote : "");
				status.setTruck(modNote != null ? modNote : "");
				status.setDefectFound(confirmed.equals("true"));
				status.setTrailer(guid);
				// Boxed setters receive null when the text is empty, keeping absent distinct from
				// zero; mddtticks "5" becomes Long 5.
				status.setDbKey(modDateTicks != null && modDateTicks.length() > 0 ? Long.valueOf(Long.parseLong(modDateTicks)) : null);
				status.setRuleSetId(dot != null && dot.length() > 0 ? Integer.valueOf(Integer.parseInt(dot)) : null);
				status.setNote(createdName);
				// tz defaults to -1 rather than 0 when absent or empty.
				status.setBreakTimeUsed(timeZone != null && timeZone.length() > 0 ? Integer.parseInt(timeZone) : -1);
				status.setDriveTimeUsed(t4dru != null && t4dru.length() > 0 ? Integer.parseInt(t4dru) : 0);
				status.setDriveTimeRemaining(t4drr != null && t4drr.length() > 0 ? Integer.parseInt(t4drr) : 0);
				status.setDutyTimeUsed(t4odu != null && t4odu.length() > 0 ? Integer.parseInt(t4odu) : 0);
				status.setCycleRemaining(t4odr != null && t4odr.length() > 0 ? Integer.parseInt(t4odr) : 0);
				status.setCycleDutyUsed(wku != null && wku.length() > 0 ? Integer.parseInt(wku) : 0);
				status.setDrivingLimit(wkr != null && wkr.length() > 0 ? Integer.parseInt(wkr) : 0);
				status.setDutyLimit(vcbm != null && vcbm.length() > 0 ? Integer.parseInt(vcbm) : 0);
				status.setCycleLimit(dcbm != null && dcbm.length() > 0 ? Integer.parseInt(dcbm) : 0);
				// rc defaults to 7 when absent or empty; "10" gives 10.
				status.setRestBreakMinutes(rc != null && rc.length() > 0 ? Integer.parseInt(rc) : 7);
				status.setEventCount(cdoid != null && cdoid.length() > 0 ? Integer.valueOf(Integer.parseInt(cdoid)) : null);
				status.setRestTime(mf != null && mf.length() > 0 ? Integer.parseInt(mf) : 0);
				// hf is read as a number and cast to a char, so "65" gives 'A'; absent gives null.
				// The cast keeps only the low 16 bits, so values above 65535 wrap.
				status.setMarker(hf != null && hf.length() > 0 ? Character.valueOf((char) Integer.parseInt(hf)) : null);
				status.setLabel(trknm != null ? trknm : "");
				status.setAutomated(auto != null && auto.length() > 0 ? Integer.parseInt(auto) : 0);
				status.setAverageSpeed(dod != null && dod.length() > 0 ? Float.valueOf(Float.parseFloat(dod)) : null);
				status.setWaitingTime(wtime != null && wtime.length() > 0 ? Integer.parseInt(wtime) : 0);
				// Fields are cleared so that a following drstatus which omits a child gets the
				// default rather than this record's value.
				docId = null;
				imei = null;
				startDate = null;
				endDate = null;
				stopCode = null;
				cdFlag = null;
				tripName = null;
				shipDocCode = null;
				latitude = null;
				longitude = null;
				address = null;
				odometer = null;
				drNote = null;
				modNote = null;
				confirmed = null;
				guid = null;
				modDateTicks = null;
				dot = null;
				createdName = null;
				timeZone = null;
				t4dru = null;
				t4drr = null;
				t4odu = null;
				t4odr = null;
				wku = null;
				wkr = null;
				vcbm = null;
				dcbm = null;
				rc = null;
				cdoid = null;
				mf = null;
				hf = null;
				trknm = null;
				auto = null;
				dod = null;
				wtime = null;
				// Adding requires statuses to exist, so ArrayOfdrstatus must have opened before
				// this drstatus.
				statuses.add(status);
				status = null;
			} else if(localName.equals("doid"))
				docId = nilFlag ? null : buffer.toString();
			else if(localName.equals("bimei"))
				imei = nilFlag ? null : buffer.toString();
			else if(localName.equals("stdt"))
				startDate = nilFlag ? null : buffer.toString();
			else if(localName.equals("mddt"))
				endDate = nilFlag ? null : buffer.toString();
			else if(localName.equals("stcd"))
				stopCode = nilFlag ? null : buffer.toString();
			else if(localName.equals("cdfl"))
				cdFlag = nilFlag ? null : buffer.toString();
			else if(localName.equals("trnm"))
				tripName = nilFlag ? null : buffer.toString();
			else if(localName.equals("shdc"))
				shipDocCode = nilFlag ? null : buffer.toString();
			else if(localName.equals("la"))
				latitude = nilFlag ? null : buffer.toString();
			else if(localName.equals("ln"))
				longitude = nilFlag ? null : buffer.toString();
			else if(localName.equals("addr"))
				address = nilFlag ? null : buffer.toString();
			else if(localName.equals("od"))
				odometer = nilFlag ? null : buffer.toString();
			else if(localName.equals("drnote"))
				drNote = nilFlag ? null : buffer.toString();
			else if(localName.equals("modnote"))
				modNote = nilFlag ? null : buffer.toString();
			else if(localName.equals("cnfm"))
				confirmed = nilFlag ? null : buffer.toString();
			else if(localName.equals("guid"))
				guid = nilFlag ? null : buffer.toString();
			else if(localName.equals("mddtticks"))
				modDateTicks = nilFlag ? null : buffer.toString();
			else if(localName.equals("dot"))
				dot = nilFlag ? null : buffer.toString();
			else if(localName.equals("crnm"))
				createdName = nilFlag ? null : buffer.toString();
			else if(localName.equals("tz"))
				timeZone = nilFlag ? null : buffer.toString();
			else if(localName.equals("t4dru"))
				t4dru = nilFlag ? null : buffer.toString();
			else if(localName.equals("t4drr"))
				t4drr = nilFlag ? null : buffer.toString();
			else if(localName.equals("t4odu"))
				t4odu = nilFlag ? null : buffer.toString();
			else if(localName.equals("t4odr"))
				t4odr = nilFlag ? null : buffer.toString();
			else if(localName.equals("wku"))
				wku = nilFlag ? null : buffer.toString();
			else if(localName.equals("wkr"))
				wkr = nilFlag ? null : buffer.toString();
			else if(localName.equals("vcbm"))
				vcbm = nilFlag ? null : buffer.toString();
			else if(localName.equals("dcbm"))
				dcbm = nilFlag ? null : buffer.toString();
			else if(localName.equals("rc"))
				rc = nilFlag ? null : buffer.toString();
			else if(localName.equals("cdoid"))
				cdoid = nilFlag ? null : buffer.toString();
			else if(localName.equals("mf"))
				mf = nilFlag ? null : buffer.toString();
			else if(localName.equals("hf"))
				hf = nilFlag ? null : buffer.toString();
			else if(localName.equals("trknm"))
				trknm = nilFlag ? null : buffer.toString();
			else if(localName.equals("auto"))
				auto = nilFlag ? null : buffer.toString();
			else if(localName.equals("dod"))
				dod = nilFlag ? null : buffer.toString();
			else if(localName.equals("wtime"))
				wtime = nilFlag ? null : buffer.toString();
		}
	}

	public final void startDocument() throws SAXException
	{
		super.startDocument();
	}

	public final void startElement(String uri, String localName, String name, Attributes attributes)
	{
		// Clearing here means a leaf's end tag sees only its own text even when the parser splits
		// it across several characters calls.
		buffer.setLength(0);
		// an element marked nil="true" carries no value
		String nilFlagAttr = parent.getAttributeValue("nil", attributes);
		nilFlag = nilFlagAttr != null && nilFlagAttr.equals("true") ? true : false;
		if(localName.equals("ArrayOfdrstatus"))
			statuses = new ArrayList<StatusRecord>();
		else
		if(localName.equals("drstatus"))
			status = new StatusRecord();
	}

	private StringBuffer buffer;
}
