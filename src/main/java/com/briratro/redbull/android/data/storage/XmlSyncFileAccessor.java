/*
 * Stores the app's pending sync items in app-private storage as one XML document and loads them
 * back. readSyncData passes the opened file to SyncDataParser, and any failure becomes a logged
 * null. writeSyncData writes each supported model object as its own element under an ArrayOfsync
 * root, into a sibling file whose name ends in ".tmp". The named file is replaced by a rename only
 * after the whole document was written and the stream closed. Both methods are static
 * synchronized, so they share the class lock and a read and a write through this class never
 * overlap in one process.
 */
package com.briratro.redbull.android.data.storage;

import android.content.Context;
import android.util.Xml;

import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.data.model.TripSummary;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Has no fields of its own and is used only through its two static methods.
 */
public final class XmlSyncFileAccessor extends Holder {
	// *************************************************************************
	// UTILITY METHODS
	// *************************************************************************

	// =========================================================================
	// LOAD/SAVE DATA
	// =========================================================================

	/**
	 * Load all stored Sync Data from device storage
	 * 
	 * @param context
	 *            the application context
	 * @param fileName
	 *            the name of the file to read
	 * @return the parsed sync items, or null if reading failed
	 */
	public static synchronized List readSyncData(final Context context, final String fileName) {
		// Stays null when opening or parsing throws, so callers must read null as a failed load
		// rather than as an empty list.
		List output = null;
		try {
			// The name is looked up in the app's private files directory. A file that does not
			// exist throws FileNotFoundException, which is caught below and gives a null result.
			final FileInputStream inputStream = context.openFileInput(fileName);
			final SyncDataParser parser = new SyncDataParser(context);
			// Whatever list the parser builds is returned as it is, and the parser alone decides
			// how elements map back to objects.
			output = parser.parse(inputStream);
		} catch (final Exception e) {
			// The returned instance is discarded; the logger is obtained with the context before
			// its static error method is used, the same way as in writeSyncData.
			AppLogger.getInstance(context);
			// Only the exception message is logged. An exception without a message produces text
			// ending in "failed:null".
			AppLogger.error("XmlFileAccessor loadSyncDataFromFile failed:" + e.getMessage());
		}
		return output;
	}

	/**
	 * Saves all Sync Data to device storage
	 * 
	 * @param context
	 *            the application context
	 * @param fileName
	 *            the name of the file to write
	 * @param data
	 *            the sync items to store
	 * @return true if succeeded in saving, otherwise false
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public static synchronized boolean writeSyncData(final Context context, String fileName, final List data) {
		// Stays null if openFileOutput throws, and then the finally block skips the flush, close
		// and rename.
		FileOutputStream out = null;
		// Set to true only after the full document has been flushed. The finally block can still
		// turn it back to false.
		boolean written = false;
		try {
			// open file for output
			out = context.openFileOutput(fileName + ".tmp",
					Context.MODE_PRIVATE);

			// get the XMLSerializer we need to serialize the output document
			final XmlSerializer serializer = Xml.newSerializer();
			// The serializer encodes its text as UTF-8 when writing to the stream.
			serializer.setOutput(out, "UTF-8");
			// The true argument marks the document as standalone in its XML declaration.
			serializer.startDocument(null, true);

			// pretty printing: line break between elements
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			// serialize the document
			serializer.startTag(null, "ArrayOfsync");

			// A null list throws here, and the method returns false with the stored file left
			// as it was. An empty list still writes a root element with no children. Items of
			// any other class are skipped without a trace, and the remaining items keep their list
			// order.
			for (Object sdata : data) {
				// Branches are tested in order, so an object that is an instance of more than one
				// listed class, such as a subclass, takes only the first matching branch.
				if (sdata instanceof DefectReport) {
					DefectReport hdata = (DefectReport) sdata;
					serializer.startTag(null, "drinsp");

					// insp_doid
					serializer.startTag(null, "insp_doid");
					// Written without a null check, unlike most of the fields after it, which
					// write a nil attribute when null.
					serializer.text(String.valueOf(hdata.getDriverId()));
					serializer.endTag(null, "insp_doid");

					// insp_bimei
					serializer.startTag(null, "insp_bimei");
					// A null value gives an empty element carrying nil="true", for example
					// <insp_trk nil="true" />, so a reader can tell null apart from an empty
					// string.
					if (hdata.getVehicleId() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(hdata.getVehicleId());
					}
					serializer.endTag(null, "insp_bimei");

					// insp_trk
					serializer.startTag(null, "insp_trk");
					if (hdata.getTruck() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(hdata.getTruck());
					}
					serializer.endTag(null, "insp_trk");

					// insp_trl
					serializer.startTag(null, "insp_trl");
					if (hdata.getTrailer() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(hdata.getTrailer());
					}
					serializer.endTag(null, "insp_trl");

					// insp_dt
					serializer.startTag(null, "insp_dt");
					if (hdata.getDate() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						// Times are written as the millisecond count from getTimeInMillis. For
						// example, one second after the 1970 epoch in UTC is written as "1000".
						serializer.text(String.valueOf(hdata.getDate().getTimeInMillis()));
					}
					serializer.endTag(null, "insp_dt");

					// insp_df
					serializer.startTag(null, "insp_df");
					// Booleans are written as the literal text "true" or "false".
					serializer.text(hdata.isDefectFound() ? "true" : "false");
					serializer.endTag(null, "insp_df");

					// insp_nt
					serializer.startTag(null, "insp_nt");
					if (hdata.getDefectDetail() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(hdata.getDefectDetail());
					}
					serializer.endTag(null, "insp_nt");

					serializer.endTag(null, "drinsp");
				} else if (sdata instanceof StatusRecord) {
					StatusRecord hdata = (StatusRecord) sdata;
					// The child element names and their order here must match what SyncDataParser
					// expects, because the reader maps each value back by element name and not by
					// getter name.
					serializer.startTag(null, "dr_status");

					// dr_status_id
					serializer.startTag(null, "dr_status_id");
					// This element holds the timestamp value. Which getter feeds which element is
					// fixed only by this code, so any change must be made on the parser side too.
					serializer.text(String.valueOf(hdata.getTimestamp()));
					serializer.endTag(null, "dr_status_id");

					// dr_doid
					serializer.startTag(null, "dr_doid");
					serializer.text(String.valueOf(hdata.getRecordType()));
					serializer.endTag(null, "dr_doid");

					// dr_bimei
					serializer.startTag(null, "dr_bimei");
					if (hdata.getDriverId() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(hdata.getDriverId());
					}
					serializer.endTag(null, "dr_bimei");

					// dr_stdt
					serializer.startTag(null, "dr_stdt");
					// Neither this time nor the end time below is null-checked. A null makes the
					// write throw, the method returns false, and the stored file stays as it was.
					serializer.text(String.valueOf(hdata.getStatusTime().getTimeInMillis()));
					serializer.endTag(null, "dr_stdt");

					// dr_mddt
					serializer.startTag(null, "dr_mddt");
					serializer.text(String.valueOf(hdata.getEndTime().getTimeInMillis()));
					serializer.endTag(null, "dr_mddt");

					// dr_stcd
					serializer.startTag(null, "dr_stcd");
					serializer.text(String.valueOf(hdata.getStatusCode()));
					serializer.endTag(null, "dr_stcd");

					// dr_cdfl
					serializer.startTag(null, "dr_cdfl");
					serializer.text(hdata.isFlagged() ? "true" : "false");
					serializer.endTag(null, "dr_cdfl");

					// dr_trnm
					serializer.startTag(null, "dr_trnm");
					// Unlike the fields with nil handling, the text fields from here on are passed
					// straight to text() with no null check.
					serializer.text(hdata.getLocation());
					serializer.endTag(null, "dr_trnm");

					// dr_shdc
					serializer.startTag(null, "dr_shdc");
					serializer.text(hdata.getEndLocation());
					serializer.endTag(null, "dr_shdc");

					// dr_la
					serializer.startTag(null, "dr_la");
					serializer.text(String.valueOf(hdata.getLatitude()));
					serializer.endTag(null, "dr_la");

					// dr_ln
					serializer.startTag(null, "dr_ln");
					serializer.text(String.valueOf(hdata.getLongitude()));
					serializer.endTag(null, "dr_ln");

					// dr_addr
					serializer.startTag(null, "dr_addr");
					// The vehicle id is written into the dr_addr element; the parser has to read
					// it from that same element name.
					serializer.text(hdata.getVehicleId());
					serializer.endTag(null, "dr_addr");

					// dr_od
					serializer.startTag(null, "dr_od");
					serializer.text(String.valueOf(hdata.getAccuracy()));
					serializer.endTag(null, "dr_od");

					// dr_drnote
					serializer.startTag(null, "dr_drnote");
					serializer.text(hdata.getDriverName());
					serializer.endTag(null, "dr_drnote");

					// dr_modnote
					serializer.startTag(null, "dr_modnote");
					serializer.text(hdata.getTruck());
					serializer.endTag(null, "dr_modnote");

					// dr_cnfm
					serializer.startTag(null, "dr_cnfm");
					serializer.text(hdata.isDefectFound() ? "true" : "false");
					serializer.endTag(null, "dr_cnfm");

					// dr_guid
					serializer.startTag(null, "dr_guid");
					if (hdata.getTrailer() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(String.valueOf(hdata.getTrailer()));
					}
					serializer.endTag(null, "dr_guid");

					// dr_mddtticks
					serializer.startTag(null, "dr_mddtticks");
					// The nil check works only because this getter returns an object type. Its
					// text form comes from String.valueOf.
					if (hdata.getDbKey() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(String.valueOf(hdata.getDbKey()));
					}
					serializer.endTag(null, "dr_mddtticks");

					// dr_dot
					serializer.startTag(null, "dr_dot");
					if (hdata.getRuleSetId() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(hdata.getRuleSetId().toString());
					}
					serializer.endTag(null, "dr_dot");

					// dr_crnm
					serializer.startTag(null, "dr_crnm");
					serializer.text(hdata.getNote());
					serializer.endTag(null, "dr_crnm");

					// dr_tz
					serializer.startTag(null, "dr_tz");
					serializer.text(String.valueOf(hdata.getBreakTimeUsed()));
					serializer.endTag(null, "dr_tz");

					// dr_t4dru
					serializer.startTag(null, "dr_t4dru");
					serializer.text(String.valueOf(hdata.getDriveTimeUsed()));
					serializer.endTag(null, "dr_t4dru");

					// dr_t4drr
					serializer.startTag(null, "dr_t4drr");
					serializer.text(String.valueOf(hdata.getDriveTimeRemaining()));
					serializer.endTag(null, "dr_t4drr");

					// dr_t4odu
					serializer.startTag(null, "dr_t4odu");
					serializer.text(String.valueOf(hdata.getDutyTimeUsed()));
					serializer.endTag(null, "dr_t4odu");

					// dr_t4odr
					serializer.startTag(null, "dr_t4odr");
					serializer.text(String.valueOf(hdata.getCycleRemaining()));
					serializer.endTag(null, "dr_t4odr");

					// dr_wku
					serializer.startTag(null, "dr_wku");
					serializer.text(String.valueOf(hdata.getCycleDutyUsed()));
					serializer.endTag(null, "dr_wku");

					// dr_wkr
					serializer.startTag(null, "dr_wkr");
					serializer.text(String.valueOf(hdata.getDrivingLimit()));
					serializer.endTag(null, "dr_wkr");

					// dr_vcbm
					serializer.startTag(null, "dr_vcbm");
					serializer.text(String.valueOf(hdata.getDutyLimit()));
					serializer.endTag(null, "dr_vcbm");

					// dr_dcbm
					serializer.startTag(null, "dr_dcbm");
					serializer.text(String.valueOf(hdata.getCycleLimit()));
					serializer.endTag(null, "dr_dcbm");

					// dr_rc
					serializer.startTag(null, "dr_rc");
					serializer.text(String.valueOf(hdata.getRestBreakMinutes()));
					serializer.endTag(null, "dr_rc");

					// dr_cdoid
					serializer.startTag(null, "dr_cdoid");
					if (hdata.getEventCount() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(String.valueOf(hdata.getEventCount()));
					}
					serializer.endTag(null, "dr_cdoid");

					// dr_mf
					serializer.startTag(null, "dr_mf");
					serializer.text(String.valueOf(hdata.getRestTime()));
					serializer.endTag(null, "dr_mf");

					// dr_hf
					serializer.startTag(null, "dr_hf");
					if (hdata.getMarker() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						// The marker character is written as its numeric code, not as the
						// character itself. For example, 'A' becomes "65".
						serializer.text(String.valueOf((int) hdata.getMarker().charValue()));
					}
					serializer.endTag(null, "dr_hf");

					// dr_trucknm
					serializer.startTag(null, "dr_trucknm");
					serializer.text(hdata.getLabel());
					serializer.endTag(null, "dr_trucknm");

					// dr_auto
					serializer.startTag(null, "dr_auto");
					serializer.text(String.valueOf(hdata.getAutomated()));
					serializer.endTag(null, "dr_auto");

					// dr_dod
					serializer.startTag(null, "dr_dod");
					if (hdata.getAverageSpeed() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(String.valueOf(hdata.getAverageSpeed()));
					}
					serializer.endTag(null, "dr_dod");

					// dr_wtime
					serializer.startTag(null, "dr_wtime");
					serializer.text(String.valueOf(hdata.getWaitingTime()));
					serializer.endTag(null, "dr_wtime");

					serializer.endTag(null, "dr_status");
				} else if (sdata instanceof StatusUpdate) {
					StatusUpdate hdata = (StatusUpdate) sdata;
					// Every optional field in this block follows the same nil="true" convention,
					// written with unbraced if/else.
					serializer.startTag(null, "jb_obupd");

					// jb_id
					serializer.startTag(null, "jb_id");
					serializer.text(String.valueOf(hdata.getId()));
					serializer.endTag(null, "jb_id");

					// jb_doid
					serializer.startTag(null, "jb_doid");
					// getKind goes into jb_doid; as with the other records, the parser must map it
					// back by that name.
					serializer.text(String.valueOf(hdata.getKind()));
					serializer.endTag(null, "jb_doid");

					// jb_st
					serializer.startTag(null, "jb_st");
					if (hdata.getStatusCode() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getStatusCode()));
					serializer.endTag(null, "jb_st");

					// jb_drpr
					serializer.startTag(null, "jb_drpr");
					if (hdata.getSubStatusCode() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(String.valueOf(hdata.getSubStatusCode()));
					}
					serializer.endTag(null, "jb_drpr");

					// jb_nt
					serializer.startTag(null, "jb_nt");
					if (hdata.getLocation() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getLocation()));
					serializer.endTag(null, "jb_nt");

					// jb_sg
					serializer.startTag(null, "jb_sg");
					if (hdata.getVehicle() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getVehicle()));
					serializer.endTag(null, "jb_sg");

					// jb_dvdt
					serializer.startTag(null, "jb_dvdt");
					if (hdata.getTime() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getTime().getTimeInMillis()));
					serializer.endTag(null, "jb_dvdt");

					// jb_la
					serializer.startTag(null, "jb_la");
					if (hdata.getLatitude() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getLatitude()));
					serializer.endTag(null, "jb_la");

					// jb_ln
					serializer.startTag(null, "jb_ln");
					if (hdata.getLongitude() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getLongitude()));
					serializer.endTag(null, "jb_ln");

					serializer.endTag(null, "jb_obupd");
				} else if (sdata instanceof SyncRequest) {
					SyncRequest hdata = (SyncRequest) sdata;
					// Each optional field of this element is null-checked, and the two times are
					// written as milliseconds.
					serializer.startTag(null, "asgn_drv");

					// asgn_doid
					serializer.startTag(null, "asgn_doid");
					// The sequence number is always present, because it is written without a null
					// check.
					serializer.text(String.valueOf(hdata.getSequenceNumber()));
					serializer.endTag(null, "asgn_doid");

					// asgn_reg
					serializer.startTag(null, "asgn_reg");
					if (hdata.getPayload() == null) {
						serializer.attribute(null, "nil", "true");
					} else {
						serializer.text(hdata.getPayload());
					}
					serializer.endTag(null, "asgn_reg");

					// asgn_void
					serializer.startTag(null, "asgn_void");
					if (hdata.getStatusCode() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getStatusCode()));
					serializer.endTag(null, "asgn_void");

					// asgn_imei
					serializer.startTag(null, "asgn_imei");
					if (hdata.getTimestamp() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getTimestamp()));
					serializer.endTag(null, "asgn_imei");

					// asgn_stdt
					serializer.startTag(null, "asgn_stdt");
					if (hdata.getStartTime() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getStartTime().getTimeInMillis()));
					serializer.endTag(null, "asgn_stdt");

					// asgn_endt
					serializer.startTag(null, "asgn_endt");
					if (hdata.getEndTime() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getEndTime().getTimeInMillis()));
					serializer.endTag(null, "asgn_endt");

					serializer.endTag(null, "asgn_drv");
				} else if (sdata instanceof TimecardEvent) {
					TimecardEvent hdata = (TimecardEvent) sdata;
					// The two times here are not null-checked, while the coordinates and both
					// vehicle ids use the nil convention.
					serializer.startTag(null, "tc_status");

					// tc_doid
					serializer.startTag(null, "tc_doid");
					serializer.text(String.valueOf(hdata.getUserId()));
					serializer.endTag(null, "tc_doid");

					// tc_st
					serializer.startTag(null, "tc_st");
					serializer.text(String.valueOf(hdata.getType()));
					serializer.endTag(null, "tc_st");

					// tc_ldt
					serializer.startTag(null, "tc_ldt");
					// A null start time or event time throws. That aborts the whole write,
					// including records already serialized before it.
					serializer.text(String.valueOf(hdata.getStartTime().getTimeInMillis()));
					serializer.endTag(null, "tc_ldt");

					// tc_udt
					serializer.startTag(null, "tc_udt");
					serializer.text(String.valueOf(hdata.getTime().getTimeInMillis()));
					serializer.endTag(null, "tc_udt");

					// tc_lt
					serializer.startTag(null, "tc_lt");
					if (hdata.getLatitude() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getLatitude()));
					serializer.endTag(null, "tc_lt");

					// tc_ln
					serializer.startTag(null, "tc_ln");
					if (hdata.getLongitude() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getLongitude()));
					serializer.endTag(null, "tc_ln");

					// mdfe
					serializer.startTag(null, "mdfe");
					// The synced value is written as its String.valueOf text under the element
					// name mdfe.
					serializer.text(String.valueOf(hdata.getSynced()));
					serializer.endTag(null, "mdfe");

					// id
					serializer.startTag(null, "id");
					if (hdata.getVehicleId() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getVehicleId()));
					serializer.endTag(null, "id");

					// punchInId
					serializer.startTag(null, "punchInId");
					if (hdata.getEndVehicleId() == null)
						serializer.attribute(null, "nil", "true");
					else
						serializer.text(String.valueOf(hdata.getEndVehicleId()));
					serializer.endTag(null, "punchInId");

					serializer.endTag(null, "tc_status");
				} else if (sdata instanceof TripSummary) {
					TripSummary hdata = (TripSummary) sdata;
					// None of this element's five children has nil handling. The three text fields
					// go to text() directly, and distance and duration go through String.valueOf.
					serializer.startTag(null, "file_session");

					// fs_fn
					serializer.startTag(null, "fs_fn");
					serializer.text(hdata.getDriverName());
					serializer.endTag(null, "fs_fn");

					// fs_lf
					serializer.startTag(null, "fs_lf");
					serializer.text(hdata.getVehicleName());
					serializer.endTag(null, "fs_lf");

					// fs_s3b
					serializer.startTag(null, "fs_s3b");
					serializer.text(hdata.getLocation());
					serializer.endTag(null, "fs_s3b");

					// fa_act
					serializer.startTag(null, "fa_act");
					serializer.text(String.valueOf(hdata.getDistance()));
					serializer.endTag(null, "fa_act");

					// fa_rc
					serializer.startTag(null, "fa_rc");
					serializer.text(String.valueOf(hdata.getDuration()));
					serializer.endTag(null, "fa_rc");

					serializer.endTag(null, "file_session");
				}
			}

			// The root closes after the last item, so items appear in list order as its direct
			// children.
			serializer.endTag(null, "ArrayOfsync");
			// endDocument finishes the output. The flush that follows pushes the serializer's
			// buffered text into the file stream before success is recorded.
			serializer.endDocument();
			serializer.flush();

			// Reached only when every item was serialized without throwing. Even so, the file is
			// not yet saved until the rename below succeeds.
			written = true;
		} catch (final Exception e) {
			// log error is file writing fails
			AppLogger.getInstance(context);
			// The write is logged as failed, and written stays false. The ".tmp" file may hold a
			// partial document, but the rename is skipped, so the named file keeps its earlier
			// contents.
			AppLogger.error("XmlFileAccessor saveSyncDataToFile failed:" + e.getMessage());
		} finally {
			// ensure file is closed; a file that fails to close counts as not saved
			if (out != null) {
				try {
					// The stream is flushed and closed before the rename, so the renamed file
					// already holds the complete document.
					out.flush();
					out.close();
					// Because && short-circuits, the rename runs only after a fully successful
					// write. For example, with fileName "sync.xml" the data goes to "sync.xml.tmp"
					// and is then renamed to "sync.xml". renameTo reports failure by returning
					// false rather than throwing, and that false becomes the result.
					written = written && context.getFileStreamPath(fileName + ".tmp")
							.renameTo(context.getFileStreamPath(fileName));
				} catch (final IOException e) {
					// A flush or close failure counts as not saved. The rename is then skipped, so
					// the target file is left unchanged and the temporary file stays on disk.
					written = false;
				}
			}
		}
		// True only when serialization, close and rename all succeeded. False leaves readers of
		// fileName seeing the previous saved list.
		return written;
	}
}
