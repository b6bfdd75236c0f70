/*
 * Turns the SAX events of a sync document into model objects, collected in document order.
 * startElement clears the text buffer, notes nil="true", and empties values when an item opens;
 * characters appends text. endElement either builds an item from the field values gathered since
 * its start tag, or stores the closing field's text (or null) under its tag. XML nesting makes
 * each field close before its item, and getResults is meant to be read only after parsing ends.
 */
package com.briratro.redbull.android.data.storage;

import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.data.model.TripSummary;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads back the ArrayOfsync document written by XmlSyncFileAccessor.writeSyncData: one item per
 * drinsp, dr_status, jb_obupd, asgn_drv, tc_status or file_session element, in document order. An
 * empty element with nil="true" is a null value; times are epoch milliseconds.
 */
final class SyncDataHandler extends DefaultHandler {
	private final List results = new ArrayList();
	/**
	 * Holds the field text of the current item, keyed by bare tag name; a nil field maps to null.
	 * A field absent from an item also reads null, because the map is cleared at each item start.
	 */
	private final Map<String, String> values = new HashMap<String, String>();
	private final StringBuilder buffer = new StringBuilder();
	/**
	 * Set by each start tag and cleared after each end tag, so it only marks the element now
	 * closing.
	 */
	private boolean nil = false;

	public final List getResults() {
		return results;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text is collected per element, so any text a parent held before this child is dropped
		// and only leaf text survives.
		buffer.setLength(0);
		nil = "true".equals(attributes.getValue("nil"));
		if (isItem(tagName(localName, qName)))
			values.clear();
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String tag = tagName(localName, qName);
		// Fields are read by name from values. A nil or missing field makes toInt, Long.parseLong
		// and Float.parseFloat throw and end the parse. toInteger, toCalendar and the explicit
		// null checks pass null on, and Boolean.parseBoolean reads null as false.
		if (tag.equals("drinsp")) {
			DefectReport item = new DefectReport();
			item.setDriverId(toInt("insp_doid"));
			item.setVehicleId(values.get("insp_bimei"));
			item.setTruck(values.get("insp_trk"));
			item.setTrailer(values.get("insp_trl"));
			item.setDate(toCalendar("insp_dt"));
			item.setDefectFound(Boolean.parseBoolean(values.get("insp_df")));
			item.setDefectDetail(values.get("insp_nt"));
			results.add(item);
		} else if (tag.equals("dr_status")) {
			StatusRecord item = new StatusRecord();
			item.setTimestamp(Long.parseLong(values.get("dr_status_id")));
			item.setRecordType(toInt("dr_doid"));
			item.setDriverId(values.get("dr_bimei"));
			item.setStatusTime(toCalendar("dr_stdt"));
			item.setEndTime(toCalendar("dr_mddt"));
			item.setStatusCode(toInt("dr_stcd"));
			item.setFlagged(Boolean.parseBoolean(values.get("dr_cdfl")));
			item.setLocation(values.get("dr_trnm"));
			item.setEndLocation(values.get("dr_shdc"));
			item.setLatitude(Float.parseFloat(values.get("dr_la")));
			item.setLongitude(Float.parseFloat(values.get("dr_ln")));
			item.setVehicleId(values.get("dr_addr"));
			item.setAccuracy(Float.parseFloat(values.get("dr_od")));
			item.setDriverName(values.get("dr_drnote"));
			item.setTruck(values.get("dr_modnote"));
			item.setDefectFound(Boolean.parseBoolean(values.get("dr_cnfm")));
			item.setTrailer(values.get("dr_guid"));
			// Unlike the dr_status_id timestamp above, this field may be nil.
			item.setDbKey(values.get("dr_mddtticks") == null ? null : Long.valueOf(values.get("dr_mddtticks")));
			item.setRuleSetId(toInteger("dr_dot"));
			item.setNote(values.get("dr_crnm"));
			item.setBreakTimeUsed(toInt("dr_tz"));
			item.setDriveTimeUsed(toInt("dr_t4dru"));
			item.setDriveTimeRemaining(toInt("dr_t4drr"));
			item.setDutyTimeUsed(toInt("dr_t4odu"));
			item.setCycleRemaining(toInt("dr_t4odr"));
			item.setCycleDutyUsed(toInt("dr_wku"));
			item.setDrivingLimit(toInt("dr_wkr"));
			item.setDutyLimit(toInt("dr_vcbm"));
			item.setCycleLimit(toInt("dr_dcbm"));
			item.setRestBreakMinutes(toInt("dr_rc"));
			item.setEventCount(toInteger("dr_cdoid"));
			item.setRestTime(toInt("dr_mf"));
			// dr_hf holds the marker's character code
			item.setMarker(values.get("dr_hf") == null ? null : Character.valueOf((char) toInt("dr_hf")));
			item.setLabel(values.get("dr_trucknm"));
			item.setAutomated(toInt("dr_auto"));
			item.setAverageSpeed(values.get("dr_dod") == null ? null : Float.valueOf(values.get("dr_dod")));
			item.setWaitingTime(toInt("dr_wtime"));
			results.add(item);
		} else if (tag.equals("jb_obupd")) {
			// No context here: the clock's time set by the constructor is replaced by jb_dvdt.
			StatusUpdate item = new StatusUpdate(null);
			item.setId(Long.parseLong(values.get("jb_id")));
			item.setKind(toInt("jb_doid"));
			item.setStatusCode(toInteger("jb_st"));
			item.setSubStatusCode(toInteger("jb_drpr"));
			item.setLocation(values.get("jb_nt"));
			item.setVehicle(values.get("jb_sg"));
			item.setTime(toCalendar("jb_dvdt"));
			item.setLatitude(values.get("jb_la") == null ? null : Float.valueOf(values.get("jb_la")));
			item.setLongitude(values.get("jb_ln") == null ? null : Float.valueOf(values.get("jb_ln")));
			results.add(item);
		} else if (tag.equals("asgn_drv")) {
			SyncRequest item = new SyncRequest();
			item.setSequenceNumber(toInt("asgn_doid"));
			item.setPayload(values.get("asgn_reg"));
			item.setStatusCode(toInteger("asgn_void"));
			item.setTimestamp(values.get("asgn_imei") == null ? null : Long.valueOf(values.get("asgn_imei")));
			item.setStartTime(toCalendar("asgn_stdt"));
			item.setEndTime(toCalendar("asgn_endt"));
			results.add(item);
		} else if (tag.equals("tc_status")) {
			TimecardEvent item = new TimecardEvent();
			item.setUserId(toInt("tc_doid"));
			item.setType(toInt("tc_st"));
			item.setStartTime(toCalendar("tc_ldt"));
			item.setTime(toCalendar("tc_udt"));
			item.setLatitude(values.get("tc_lt") == null ? null : Double.valueOf(values.get("tc_lt")));
			item.setLongitude(values.get("tc_ln") == null ? null : Double.valueOf(values.get("tc_ln")));
			// These tags carry no tc_ prefix; because all fields share one map cleared per item, a
			// name only has to be unique within its item.
			item.setSynced(Boolean.parseBoolean(values.get("mdfe")));
			item.setVehicleId(toInteger("id"));
			item.setEndVehicleId(toInteger("punchInId"));
			results.add(item);
		} else if (tag.equals("file_session")) {
			TripSummary item = new TripSummary();
			item.setDriverName(values.get("fs_fn"));
			item.setVehicleName(values.get("fs_lf"));
			item.setLocation(values.get("fs_s3b"));
			item.setDistance(toInt("fa_act"));
			item.setDuration(toInt("fa_rc"));
			results.add(item);
		} else if (!tag.equals("ArrayOfsync")) {
			values.put(tag, nil ? null : buffer.toString());
		}
		// Keeps this element's text and nil flag out of the next end tag, such as the item's own
		// closing tag after its last field.
		buffer.setLength(0);
		nil = false;
	}

	// Android's parser gives the local name; a parser that is not namespace aware only the qName.
	private static String tagName(String localName, String qName) {
		return localName != null && localName.length() > 0 ? localName : qName;
	}

	/**
	 * Must list the same six tags that endElement builds; a tag missing here would leave values
	 * uncleared, letting an item read fields left from the one before.
	 */
	private static boolean isItem(String tag) {
		return tag.equals("drinsp") || tag.equals("dr_status") || tag.equals("jb_obupd") || tag.equals("asgn_drv")
				|| tag.equals("tc_status") || tag.equals("file_session");
	}

	/**
	 * For example "42" gives 42, while null or non-numeric text throws NumberFormatException.
	 */
	private int toInt(String tag) {
		return Integer.parseInt(values.get(tag));
	}

	private Integer toInteger(String tag) {
		return values.get(tag) == null ? null : Integer.valueOf(values.get(tag));
	}

	/**
	 * Times are epoch milliseconds as text, for example "60000" for one minute after the epoch,
	 * turned into a UTC calendar.
	 */
	private Calendar toCalendar(String tag) {
		return values.get(tag) == null ? null : DateTimeUtils.calendarFromMillisUtc(Long.parseLong(values.get(tag)));
	}
}
