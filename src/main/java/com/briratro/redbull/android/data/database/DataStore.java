package com.briratro.redbull.android.data.database;

import com.briratro.redbull.android.data.model.Driver;
import com.briratro.redbull.android.data.model.HosSetting;
import com.briratro.redbull.android.data.model.hos.Rule;
import com.briratro.redbull.android.data.model.hos.Status;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.data.model.update.DutyStatusUpdate;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;

import java.util.Calendar;
import java.util.List;

/**
 * Data-access operations on the local database.
 */
public interface DataStore {

	/**
	 * Lists here are raw List types, so element types are not checked at compile time and callers
	 * must cast what they read back.
	 */
	long insertStatus(Status status);
	long insertTimecard(TimecardEvent timecardEvent);
	Status findStatus(int driverId, long activeTimestamp);
	Status findStatusById(long statusId);
	HosSetting getSettings();
	Driver findDriver(int driverId);
	Driver findDriverByCredentials(String username, String password);
	List listStatusesInRange(int driverId, long actualStart, long actualEnd);
	List listStatusesBetween(Calendar startCal, Calendar endCal);
	boolean updateJob(int jobId, Rule rule);
	boolean updateStatus(long statusRowId, Status status);
	boolean saveDutyStatus(DutyStatusUpdate dutyStatusUpdate);
	boolean saveStatusUpdate(StatusUpdate update);
	boolean saveSettings(HosSetting settings);
	/**
	 * Driver ids are long in updateDriver, saveAllForDriver and countStatuses but int everywhere
	 * else, so a long id must be narrowed before it is passed to the int methods.
	 */
	boolean updateDriver(Driver driverToUpdate, long driverId);
	boolean deleteBefore(Calendar yesterday);
	boolean saveAll(List statusList);
	boolean saveAllForDriver(List statusList, long driverId);
	boolean replaceAll(List newStatusList, List mergedList, int driverId);
	Rule findRule(int driverId);
	Status findStatusAt(int driverId, long activeTimestamp);
	List listDrivers();
	List listStatusesForDriver(int driverId, long startTime, long validTo);
	List listByJob(long jobId);
	boolean deleteAll(List statusList);
	long countStatuses(long driverId);
	Status findJob(int driverId);
	Status findStatusOfDriver(int driverId, long eventTime);
	List listAllDrivers();
	boolean deleteList(List statusList);
	Status findLatestStatus(int driverId, long eventTime);
	List listFeatures();
	List listDriverStatuses(int driverId);
	TimecardEvent getTimecardStore();
	List listFeaturesFor(int driverId);
	List listAllStatuses();

}
