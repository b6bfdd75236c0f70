/*
 * Declares the local database operations the app codes against: inserting, finding, listing,
 * updating and deleting status records, timecard events, driver sessions, settings, rule records
 * and duty statuses. Many lookups take a driver id, often with a timestamp or a start and end
 * time. The writes report success as a boolean, while the inserts and countStatuses return a long.
 */
package com.briratro.redbull.android.data.database;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.KeyValue;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.data.hos.RuleEntry;

import java.util.Calendar;
import java.util.List;

/**
 * Data-access operations on the local database.
 */
public interface DataStore {

	/**
	 * Both insert methods return a long, unlike the update, save and delete methods, which all
	 * return a boolean.
	 */
	long insertStatus(StatusRecord status);
	long insertTimecard(TimecardEvent timecardEvent);
	StatusRecord findStatus(int driverId, long activeTimestamp);
	StatusRecord findStatusById(long statusId);
	KeyValue getSettings();
	DriverSession findDriver(int driverId);
	DriverSession findDriverByCredentials(String username, String password);
	List<StatusRecord> listStatusesInRange(int driverId, long actualStart, long actualEnd);
	/**
	 * The bounds are Calendar objects here and no driver id is taken, while listStatusesInRange
	 * and listStatusesForDriver take long bounds plus a driver id; the elements returned are
	 * TimecardEvent rather than StatusRecord.
	 */
	List<TimecardEvent> listStatusesBetween(Calendar startCal, Calendar endCal);
	boolean updateJob(int jobId, RuleRecord rule);
	boolean updateStatus(long statusRowId, StatusRecord status);
	boolean deleteJob(DutyStatus job);
	boolean saveTimeZone(StatusUpdate update);
	boolean saveSettings(KeyValue settings);
	/**
	 * The driver id is a long here, as in saveAllForDriver and countStatuses, while the lookups by
	 * driver take an int.
	 */
	boolean updateDriver(DriverSession driverToUpdate, long driverId);
	boolean deleteBefore(Calendar yesterday);
	boolean saveAll(List<RuleEntry> statusList);
	boolean saveAllForDriver(List<DefectReport> statusList, long driverId);
	boolean replaceAll(List<DutyStatus> newStatusList, List<DutyStatus> mergedList, int driverId);
	RuleRecord findFeature(int driverId);
	StatusRecord findStatusAt(int driverId, long activeTimestamp);
	List<RuleEntry> listDrivers();
	List<StatusRecord> listStatusesForDriver(int driverId, long startTime, long validTo);
	List<DefectReport> listByJob(long jobId);
	boolean deleteAll(List<StatusRecord> statusList);
	long countStatuses(long driverId);
	StatusRecord findJob(int driverId);
	StatusRecord findStatusOfDriver(int driverId, long eventTime);
	List<DriverSession> listAllDrivers();
	boolean deleteList(List<TimecardEvent> statusList);
	StatusRecord findLatestStatus(int driverId, long eventTime);
	List<TimecardEvent> listFeatures();
	List<DutyStatus> listDriverStatuses(int driverId);
	TimecardEvent getTimecardStore();
	List<DutyStatus> listFeaturesFor(int driverId);
	List<TimecardEvent> listAllStatuses();

}
