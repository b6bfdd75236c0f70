/*
 * Keeps the signed-in driver's session state and routes work between the local database
 * (RedbullDao), the hours-of-service rule object and the sync services. A status change goes
 * through applyStatusChange: the rule object recalculates, its counters are copied into the
 * record, the record is optionally inserted and then queued for HOS sync, while saveStatusChanges
 * and updateRule store data and trigger recalculation. Jobs are cached in a list that loadJobs
 * fills once and that saveJobChanges, saveJob and removeJob edit alongside the database. Feature
 * flags come from the settings map, where a value of 1 enables a feature. Most fields are
 * transient, so serialization keeps only hosEnabled, driverName and driverKey.
 */
package com.briratro.redbull.android.data.model;

import android.content.Context;

import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.data.hos.BreakType;
import com.briratro.redbull.android.data.hos.DailyDriveRule;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.data.hos.HosRegulation;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.hos.SleeperRule;
import com.briratro.redbull.android.data.hos.StandardRule;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.hos.WeeklyRule;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.service.SvcFile;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.service.SvcSyncJobData;
import com.briratro.redbull.android.service.SvcSyncTimecardStatus;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents the current driver state.
 */
public final class DriverSession implements Serializable {
    /**
     * Context used for every DAO, logger and service call that does not take its own context
     * argument; being transient, a deserialized copy has it null.
     */
    private transient Context context;

    /**
     * Cached copy of the HOURS_OF_SERVICE flag, computed only in setSettings.
     */
    private boolean hosEnabled;
    /**
     * Feature flags keyed by name; hasFeature treats only an Integer value of 1 as enabled.
     */
    private transient Map settings;
    private String driverName;
    /**
     * Key passed to every RedbullDao query and stamped onto status records and defect reports.
     */
    private transient int driverId;
    private transient String deviceId;
    private transient long lastUpdateTime;
    private transient String timeZoneId;
    /**
     * Chooses the rule class built by selectRuleSet; only 1, 2, 4 and 5 are recognised.
     */
    private transient int ruleSetType;
    private transient EventUploader profile;
    private transient String dispatchNote;
    private transient String currentStatusNote;
    
    private transient String lastStatusCode;
    private transient String lastStatusText;
    private transient String statusDetail;
    private transient String vehicleId;
    private transient String trailerId;
    private transient long lastSeenTime;

    private transient long lastTimecardTime;

    /**
     * When true, getRemainingDutyHours reads the status from the database instead of
     * StatusMachine, and saveStatusChanges passes 0 instead of the user time to updateDriver and
     * skips the StatusMachine refresh.
     */
    private transient boolean localMode;

    /**
     * Highest database key seen among saved status changes; saveStatusChanges advances it after a
     * successful store.
     */
    private transient long lastHosTime;
    private String driverKey;
    private transient boolean paused;
    private transient boolean offline;
    private transient boolean dutyEnabled;
    /**
     * Time of the last accepted refresh; null until shouldRefreshLocation is first called.
     */
    private transient Calendar lastRefresh;
    /**
     * Highest server time among job batches stored by saveJobChanges.
     */
    private transient long lastJobSync;
    /**
     * Job cache that stays null until loadJobs runs; removeJob and saveJob dereference it, so they
     * need loadJobs (or saveJobChanges) to have been called first.
     */
    private transient List jobList;

    /**
     * Cached rule record, loaded lazily by getCurrentRule and compared against in updateRule.
     */
    private transient RuleRecord currentRule;
    /**
     * Rule object behind all the counter getters; starts as a WeeklyRule and is replaced only by
     * selectRuleSet.
     */
    private transient HosRegulation ruleSet;
    private transient String currentRuleSetName;

    private transient TimecardActionCycle timecard;

    /**
     * Sets defaults so a new session is usable before login data arrives; trailerId starts null
     * while vehicleId starts as an empty string, so getTrailerId can return null.
     */
    public DriverSession(Context context) {
        currentStatusNote = "";
        lastUpdateTime = 0L;
        paused = false;
        offline = false;
        lastSeenTime = 0L;
        statusDetail = "";
        vehicleId = "";
        trailerId = null;
        lastTimecardTime = 0L;
        localMode = false;
        lastHosTime = 0L;
        dutyEnabled = false;
        currentRule = null;
        ruleSet = null;
        lastRefresh = null;
        lastJobSync = 0L;
        jobList = null;
        settings = null;

        this.context = context;
        // Installs the same rule class selectRuleSet uses for type 1, so the counter getters never
        // hit a null rule object on a freshly constructed session; the rule object gets this
        // session so it can read driver data back.
        ruleSet = new WeeklyRule(context, this);
    }

    /**
     * Queues a sync request with the HOS or the job sync service.
     *
     * @param context
     * @param request
     * @param hosSync True for the HOS sync service, false for the job sync service.
     */
    public static void enqueueSync(Context context, SyncRequest request, boolean hosSync) {
        // HOS requests are queued with enqueueItem, while job requests start the job sync service
        // directly.
        if (hosSync)
            SvcSyncHosData.enqueueItem(context, request);
        else
            SvcSyncJobData.start(context, request);
    }

    /**
     * Hands a timecard action to the timecard sync service.
     *
     * @param context
     * @param event
     */
    public static void saveTimecardAction(Context context, TimecardEvent event) {
        // Any exception from the timecard service is logged and swallowed, so callers get no
        // signal that the action was not saved.
        try {
            SvcSyncTimecardStatus.saveTimecard(context, event);
            AppLogger.getInstance(context);
            AppLogger.info("CDriver.doTimecardAction insertTimecardAction into svcSynctimecardStatus");
        } catch (Exception err) {
            AppLogger.getInstance(context);
            AppLogger.errorWithThrowable("Exception caught", err);
        }
    }

    /**
     * Determines if a feature is enabled (its setting equals 1).
     */
    private boolean hasFeature(String key) {
        // Returns false when settings is null, the key is missing or its value is anything but 1;
        // for example {"DISPATCH": 1} enables DISPATCH while 0 or 2 does not.
        boolean res = false;
        if (settings != null) {
            // The value is cast to Integer, so a map holding another value type for this key
            // throws ClassCastException.
            Integer setting = (Integer) settings.get(key);
            if (setting != null && setting.intValue() == 1)
                res = true;
        }
        return res;
    }

    /**
     * These getters read live counters from whichever rule object selectRuleSet last installed, so
     * their results change after every recalculation or rule-set switch.
     */
    public final int getDrivingRemaining() {
        return ruleSet.getDriveUsedMinutes();
    }

    public final int getOnDutyRemaining() {
        return ruleSet.getDriveRemainingMinutes();
    }

    public final int getCycleRemaining() {
        return ruleSet.getDutyWindowMinutes();
    }

    public final int getShiftRemaining() {
        return ruleSet.getOnDutyUsedMinutes();
    }

    public final int getBreakRemaining() {
        return ruleSet.getDutyWindowRemainingMinutes();
    }

    public final int getDailyLimit() {
        return ruleSet.getCycleLimitMinutes();
    }

    public final int getWeeklyLimit() {
        return ruleSet.getCycleUsedMinutes();
    }

    public final int getCycleUsed() {
        return ruleSet.getCycleRemainingMinutes();
    }

    public final int getShiftUsed() {
        return ruleSet.getOffDutyResetMinutes();
    }

    public final int getDrivingUsed() {
        return ruleSet.getSleeperBerthMinutes();
    }

    public final int getBreakUsed() {
        return ruleSet.getBreakMinutes();
    }

    public final BreakType getRuleState() {
        return ruleSet.getResetType();
    }

    public final long getRemainingMillis() {
        return ruleSet.getOffDutyStartMillis();
    }

    public final int getDayCount() {
        return ruleSet.getTrackerCount();
    }

    public final long getTimeMillis() {
        return ruleSet.getTrackerMillis();
    }

    public final int getCount() {
        return ruleSet.getTrackerMinutes();
    }

    public final long getLastJobSync() {
        return lastJobSync;
    }

    /**
     * Reads the driver's jobs from local storage, if not already loaded.
     *
     * @return list of DutyStatus
     */
    public final synchronized List loadJobs() {
        // Only the first call reads the database; nothing in this class sets jobList back to null,
        // so later calls return the same cached list that saveJobChanges, saveJob and removeJob
        // keep in step.
        if (jobList == null) {
            jobList = new ArrayList();
            List jobs = RedbullDao.getInstance(context).listDriverStatuses(driverId);
            // A null result from the DAO leaves an empty cached list, so the database is not
            // queried again.
            if (jobs != null) {
                DutyStatus job;
                // The loop's update clause adds each element after the body casts it to
                // DutyStatus.
                for (Iterator it = jobs.iterator(); it.hasNext(); jobList.add(job))
                    job = (DutyStatus) it.next();
            }
        }
        return jobList;
    }

    public final List getPendingJobs() {
        return RedbullDao.getInstance(context).listFeaturesFor(driverId);
    }

    /**
     * Checks if a refresh is due: on the first call, and afterwards once more
     * than 30 seconds have passed since the last refresh.
     *
     * @return True if a refresh should be done
     */
    public final boolean shouldRefreshLocation() {
        // Returns true on the first call and records the time. Example: last refresh at 10:00:00;
        // at 10:00:20 the shifted time 09:59:50 is before it, so false; at 10:00:31 the shifted
        // 10:00:01 is after it, so true and the refresh time is reset.
        boolean res = true;
        if (lastRefresh == null)
            lastRefresh = Calendar.getInstance();
        else {
            Calendar now = Calendar.getInstance();
            // Moving now back 30 seconds and comparing it with
            // lastRefresh asks whether more than 30 seconds have passed.
            now.add(Calendar.SECOND, -30);
            // The comparison is strict, so exactly 30 seconds later still returns false.
            if (now.compareTo(lastRefresh) > 0)
                lastRefresh = Calendar.getInstance();
            else
                res = false;
        }
        return res;
    }

    public final boolean isHosEnabled() {
        return hosEnabled;
    }

    /**
     * Returns the stored map itself under an unchecked generic type; its values are not checked to
     * be Integers.
     */
    public final Map<String, Integer> getSettings() {
        return settings;
    }

    public final boolean hasHoursOfService() {
        return hasFeature("HOURS_OF_SERVICE");
    }

    public final boolean hasTimecard() {
        return hasFeature("DRIVER_TIMECARD");
    }

    public final boolean hasDispatch() {
        return hasFeature("DISPATCH");
    }

    public final boolean hasFindNearest() {
        return hasFeature("FIND_NEAREST");
    }

    public final int getDriverId() {
        return driverId;
    }

    /**
     * Uses the passed context rather than the field, so it works even when the session's own
     * context is null.
     */
    public final StatusRecord getCurrentStatus(Context context) {
        return RedbullDao.getInstance(context).findJob(driverId);
    }

    /**
     * Lists the status changes in a time range. If any are found, the list is
     * prefixed with the status in effect at fromTime (status 1 if none).
     *
     * @param fromTime
     * @param toTime
     *
     * @return List of StatusRecord
     */
    public final List getHosLogs(long fromTime, long toTime) {
        // When the range holds no changes, the DAO's null or empty list is returned as is, without
        // the leading record. Example: changes at 9:00 and 11:00 in 8:00–12:00, last status before
        // 8:00 code 3 at 6:00, gives [code 3 at 8:00, 9:00, 11:00].
        List changes = RedbullDao.getInstance(context).listStatusesInRange(driverId, fromTime, toTime);
        if (changes != null && changes.size() > 0) {
            StatusRecord firstRecord = RedbullDao.getInstance(context).findLatestStatus(driverId, fromTime);
            if (firstRecord == null) {
                firstRecord = new StatusRecord();
                firstRecord.setStatusCode(1);
            }
            // The leading record's time is overwritten with fromTime, even when it came from the
            // database, so the list starts exactly at the range start.
            firstRecord.setStatusTime(DateTimeUtils.calendarFromMillisUtc(fromTime));
            changes.add(0, firstRecord);
        }
        return changes;
    }

    /**
     * Lists the status changes in a time range, prefixed with the status in
     * effect at fromTime and followed by the given status.
     *
     * @param fromTime
     * @param toTime
     * @param newStatus
     * @return
     */
    public final List getHosLogsWithStatus(long fromTime, long toTime, StatusRecord newStatus) {
        List changes = RedbullDao.getInstance(context).listStatusesInRange(driverId, fromTime, toTime);
        // Unlike getHosLogs, only a null list is skipped, so an empty range still yields [status
        // at fromTime, newStatus].
        if (changes != null) {
            StatusRecord firstRecord = RedbullDao.getInstance(context).findLatestStatus(driverId, fromTime);
            if (firstRecord == null) {
                firstRecord = new StatusRecord();
                firstRecord.setStatusCode(1);
            }
            firstRecord.setStatusTime(DateTimeUtils.calendarFromMillisUtc(fromTime));
            changes.add(0, firstRecord);
            // The given status goes last, after all stored changes in the range.
            changes.add(newStatus);
        }
        return changes;
    }

    public final void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public final void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Runs the rule set for a status change, copies the rule counters into the
     * status record and queues it with the HOS sync service.
     *
     * @param context       Application context
     * @param statusRec     Status change
     * @param statusChange  True to insert the status change into the local
     *                      database first.
     * @param weekStartHour Weekly reset marker; values above zero mark the
     *                      record as a weekly reset.
     */
    public final void applyStatusChange(Context context, StatusRecord statusRec, boolean statusChange, int weekStartHour) {

        // Recalculate the rules for the status change
        if (weekStartHour > 0)
            ruleSet.onStatusChanged(statusRec, true);
        else
            ruleSet.onStatusChanged(statusRec, false);

        // set the counters in the status record from the rule object
        statusRec.setDriveTimeUsed(ruleSet.getDriveUsedMinutes());
        statusRec.setDriveTimeRemaining(ruleSet.getDriveRemainingMinutes());
        statusRec.setDutyTimeUsed(ruleSet.getOnDutyUsedMinutes());
        statusRec.setCycleRemaining(ruleSet.getDutyWindowRemainingMinutes());
        statusRec.setCycleDutyUsed(ruleSet.getCycleUsedMinutes());
        statusRec.setDrivingLimit(ruleSet.getCycleRemainingMinutes());
        statusRec.setDutyLimit(ruleSet.getWarningFlags());

        // Mark the record as a weekly reset
        if (weekStartHour > 0) {
            AppLogger.getInstance(context);
            AppLogger.info((new StringBuilder()).append("Setting 34 hour weekly reset marker: ").append(weekStartHour).toString());
            // The reset value is stored in the record's cycle limit field, and the driver name
            // gets a "[Weekly Reset]" prefix so the reset shows on the record.
            statusRec.setCycleLimit(weekStartHour);
            statusRec.setDriverName((new StringBuilder()).append("[Weekly Reset] ").append(statusRec.getDriverName()).toString());
        }
        // Each record is stamped with this driver's id before it is stored or queued.
        statusRec.setRecordType(driverId);
        AppLogger.getInstance(context);
        AppLogger.info((new StringBuilder()).append("changeDriverStatus: ").append(statusRec).toString());
        // With statusChange false the record is queued without a local insert, so it must already
        // be stored if it is to exist locally.
        if (statusChange) {
            boolean success = false;
            // A key of 0 or below counts as a failed insert; a positive key becomes the record's
            // timestamp, which saveStatus later uses to update the same row.
            long key = RedbullDao.getInstance(context).insertStatus(statusRec);
            if (key > 0L) {
                statusRec.setTimestamp(key);
                success = true;
            }
            if (!success) {
                AppLogger.getInstance(context);
                AppLogger.error("CDriver.changeDriverStatus addHosStatusChange Fail");
                // Returning here means a record that failed to insert is never queued for sync.
                return;
            }
        }
        SvcSyncHosData.enqueueItem(context, statusRec);
    }

    /**
     * Queues the defect report with the HOS sync service.
     */
    public final void submitDefectReport(DefectReport report) {
        report.setDriverId(driverId);
        SvcSyncHosData.enqueueItem(context, report);
    }

    public final void removeJob(DutyStatus job) {
        jobList.remove(job);
    }

    public final void setTimecard(TimecardActionCycle timecard) {
        this.timecard = timecard;
    }

    public final void setProfile(EventUploader profile) {
        this.profile = profile;
    }

    public final void setDriverKey(String driverKey) {
        this.driverKey = driverKey;
    }

    public final void setSettings(Map settings) {
        this.settings = settings;
        hosEnabled = hasFeature("HOURS_OF_SERVICE");
    }

    public final void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Stores the driver's status changes locally, updates the driver record
     * and recalculates the rule set.
     *
     * @param context
     * @param statuses
     * @return
     */
    public final boolean saveStatusChanges(Context context, List statuses) {
        boolean success = false;
        long recentChange = lastHosTime;
        StatusRecord status;
        // Finds the highest database key, starting from lastHosTime. Example: lastHosTime 40 and
        // keys 38, 45, 42 give 45. A status with a null key throws NullPointerException.
        for (Iterator iterator = statuses.iterator(); iterator.hasNext(); recentChange = status.getDbKey().longValue() <= recentChange ? recentChange : status.getDbKey()
                .longValue())
            status = (StatusRecord) iterator.next();

        // The list goes to the DAO's deleteAll; lastHosTime and the driver row change only when
        // that call reports success.
        success = RedbullDao.getInstance(context).deleteAll(statuses);
        if (success) {
            lastHosTime = recentChange;
            if (!localMode) {
                long timestamp = DateTimeUtils.getUserTimeMillis(context);
                if (RedbullDao.getInstance(context).updateDriver(this, timestamp))
                    success = true;
                else
                    success = false;
            } else if (RedbullDao.getInstance(context).updateDriver(this, 0L))
                success = true;
            else
                success = false;
        }
        // An empty list can still succeed, but only a non-empty one triggers recalculation and,
        // outside local mode, a StatusMachine refresh.
        if (success && statuses.size() > 0) {
            ruleSet.recalculate();
            if (!localMode)
                StatusMachine.getInstance(context).refreshStatus();
        }
        return success;
    }

    /**
     * Changes this driver's rule record.
     *
     * @param newRule
     * @return
     */
    public final boolean updateRule(RuleRecord newRule) {
        // The database is updated first; on failure currentRule and the rule object stay
        // unchanged.
        boolean success = RedbullDao.getInstance(context).updateJob(driverId, newRule);
        if (success) {
            // The compliance callback fires only when a previous rule is known and its enabled
            // value differs from the new one.
            if (currentRule != null && currentRule.getEnabled() != newRule.getEnabled())
                ruleSet.onComplianceChanged(newRule.getEnabled());
            boolean reset = false;
            if (newRule != null && newRule.isComplete()) {
                Integer resetHours = newRule.getResetHours();
                Integer maxHours = newRule.getMaxHours();
                Integer minHours = newRule.getMinHours();
                // A full recalculation is needed when the new rule is complete and there was no
                // complete previous rule or any of its reset, max or min hours differ; for example
                // max hours 60 changed to 70 triggers it.
                if (currentRule == null || !currentRule.isComplete() || resetHours.intValue() != currentRule.getResetHours().intValue() || maxHours.intValue() != currentRule.getMaxHours().intValue()
                        || minHours.intValue() != currentRule.getMinHours().intValue())
                    reset = true;
            }
            // Assigned before recalculation, so anything reading getCurrentRule during the
            // recalculation sees the new record.
            currentRule = newRule;
            if (reset)
                ruleSet.recalculate();
        }
        return success;
    }

    /**
     * Updates a status change in the local database and queues it with the
     * HOS sync service.
     *
     * @param statusRec
     * @return
     */
    public final boolean saveStatus(StatusRecord statusRec) {
        statusRec.setRecordType(driverId);
        // The row is found by the record's timestamp, which applyStatusChange set from the insert
        // key.
        boolean inserted = RedbullDao.getInstance(context).updateStatus(statusRec.getTimestamp(), statusRec);
        if (inserted) {
            // Rest time is set to 2 only after a successful update and before the record is
            // queued.
            statusRec.setRestTime(2);
            SvcSyncHosData.enqueueItem(context, statusRec);
        }
        return inserted;
    }

    /**
     * Saves changes to job status.
     *
     * @param job
     * @return
     */
    public final boolean saveJob(DutyStatus job, StatusUpdate status) {
        // The job is removed from the database first; only on success is the status update sent
        // and the cached copy dropped.
        boolean success = RedbullDao.getInstance(context).deleteJob(job);
        if (success) {
            SvcSyncJobData.start(context, status);
            jobList.remove(job);
        }
        return success;
    }

    public final boolean hasDriverAssignment() {
        return hasFeature("REQUIRE_DRIVER_ASSIGNMENT");
    }

    public final boolean canCreatePoi() {
        return hasFeature("CREATE_POI");
    }

    public final boolean showsCoWorkerPhone() {
        return hasFeature("SHOW_CO_WORKER_PHONE");
    }

    public final boolean isSimulationMode() {
        return hasFeature("DRIVER_APP_SIMULATION_MODE");
    }

    /**
     * The flag is inverted: warnings are shown unless DISABLE_HOS_WARNINGS is set to 1.
     */
    public final boolean showsHosWarnings() {
        return !hasFeature("DISABLE_HOS_WARNINGS");
    }

    public final String getDispatchNote() {
        return dispatchNote;
    }

    public final int getRuleSetType() {
        return ruleSetType;
    }

    public final String getCurrentStatusNote() {
        return currentStatusNote;
    }

    /**
     * Gets the driver's current status code; 1 when running locally without a
     * stored status.
     */
    public final int getRemainingDutyHours(Context context) {
        // Returns a status code rather than hours: outside local mode it comes from StatusMachine,
        // in local mode from the stored record, defaulting to 1 when none exists.
        int res = 1;
        if (!localMode)
            res = StatusMachine.getInstance(context).getStatus();
        else {
            StatusRecord status = RedbullDao.getInstance(context).findJob(driverId);
            if (status != null)
                res = status.getStatusCode();
        }
        return res;
    }

    public final String getDriverKey() {
        return driverKey;
    }

    public final List getAllHosLogs(long dayIndex, long days) {
        return RedbullDao.getInstance(context).listStatusesForDriver(driverId, dayIndex, days);
    }

    public final void setRuleSetType(int ruleSetType) {
        this.ruleSetType = ruleSetType;
    }

    public final void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public final void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public final void setDutyEnabled(boolean dutyEnabled) {
        this.dutyEnabled = dutyEnabled;
    }

    /**
     * Merges jobs received from the server into the local job list and stores
     * them.
     *
     * @param context
     * @param newJobs
     * @return
     */
    public final synchronized boolean saveJobChanges(Context context, List newJobs) {
        // Counts of new, updated and deleted jobs feed the notification sent at the end. The
        // caller's newJobs list is changed in place: removed jobs are taken out and, at the end,
        // only jobs with status 1 to 6 remain.
        int num_new = 0;
        int num_updated = 0;
        int num_deleted = 0;
        boolean success = false;
        try {
            // Ensures jobList is loaded before it is searched and edited below.
            loadJobs();
            long maxSyncTime = lastJobSync;

            DutyStatus job;
            // Takes the highest server time over all incoming jobs, including those about to be
            // deleted. Example: lastJobSync 100 and server times 90, 150, 120 give 150.
            for (Iterator jobIter = newJobs.iterator(); jobIter.hasNext(); maxSyncTime = job.getServerTime() <= maxSyncTime ? maxSyncTime : job.getServerTime())
                job = (DutyStatus) jobIter.next();

            // Jobs the server reports with status 9 or 11 are removed
            List toDelete = new ArrayList();
            List deleteJobs = new ArrayList();
            Iterator oldIter = jobList.iterator();
            DutyStatus percent = null;
            // Pairs every cached job with each incoming job of the same log id and status 9 or 11;
            // each matching pair adds to num_deleted, so duplicate incoming entries for one job
            // count and are listed twice.
            do {
                if (!oldIter.hasNext())
                    break;
                DutyStatus currentJob = (DutyStatus) oldIter.next();
                Iterator newIter = newJobs.iterator();
                while (newIter.hasNext()) {
                    DutyStatus newJob = (DutyStatus) newIter.next();
                    if (currentJob.getLogId() == newJob.getLogId() && (newJob.getStatus() == 9 || newJob.getStatus() == 11)) {
                        toDelete.add(currentJob);
                        deleteJobs.add(newJob);
                        num_deleted++;
                    }
                }
            } while (true);
            // Removals happen after the scan so the lists are not changed while they are being
            // iterated.
            for (Iterator it = toDelete.iterator(); it.hasNext(); jobList.remove((DutyStatus) it.next()))
                ;
            // Incoming 9 or 11 jobs with no cached match stay in newJobs here but are dropped by
            // the status filter below.
            for (Iterator it = deleteJobs.iterator(); it.hasNext(); newJobs.remove((DutyStatus) it.next()))
                ;
            for (Iterator it = newJobs.iterator(); it.hasNext(); ) {
                DutyStatus currentJob = (DutyStatus) it.next();
                percent = null;
                // Linear search for a cached job with the same log id; the first match wins.
                for (int i = 0; i < jobList.size(); i++)
                    if (currentJob.getLogId() == ((DutyStatus) jobList.get(i)).getLogId()) {
                        percent = (DutyStatus) jobList.get(i);
                        break;
                    }

                if (percent != null) {
                    // mergeFrom reports whether the cached job changed; copyTo then writes the
                    // merged state back into the incoming job so the stored row matches the cache.
                    boolean changed = percent.mergeFrom(currentJob);
                    percent.copyTo(currentJob);
                    if (changed)
                        num_updated++;
                    continue;
                }
                // Unknown jobs are added only with status 1 to 6; others are neither cached nor,
                // after the filter below, stored.
                if (currentJob.getStatus() == 1 || currentJob.getStatus() == 2 || currentJob.getStatus() == 3 || currentJob.getStatus() == 4 || currentJob.getStatus() == 5 || currentJob
                        .getStatus() == 6) {
                    // A TripSummary goes to SvcFile only when the job has a non-empty end
                    // location.
                    if (currentJob.getEndLocation() != null && currentJob.getEndLocation().length() > 0) {
                        TripSummary summNotif = new TripSummary();
                        summNotif.setDriverName(currentJob.getEndLocation());
                        summNotif.setVehicleName("");
                        summNotif.setLocation(timeZoneId);
                        summNotif.setDistance(0);
                        summNotif.setDuration(0);
                        SvcFile.start(context, summNotif);
                    }
                    jobList.add(currentJob);
                    // A job arriving with status 1 is answered with a status 2 update to the
                    // server and set to 2 locally; only these count as new.
                    if (currentJob.getStatus() == 1) {
                        StatusUpdate updatedStatus = new StatusUpdate(context);
                        updatedStatus.setId(currentJob.getLogId());
                        updatedStatus.setKind(driverId);
                        updatedStatus.setStatusCode(Integer.valueOf(2));
                        SvcSyncJobData.start(context, updatedStatus);
                        currentJob.setStatus(2);
                        num_new++;
                    }
                }
            }

            // Only jobs with status 1 to 6 are stored
            List recv = new ArrayList();
            // Keeps only incoming jobs whose status, after merging, is 1 to 6.
            Iterator iter = newJobs.iterator();
            do {
                if (!iter.hasNext())
                    break;
                DutyStatus recvj = (DutyStatus) iter.next();
                if (recvj.getStatus() == 1 || recvj.getStatus() == 2 || recvj.getStatus() == 3 || recvj.getStatus() == 4 || recvj.getStatus() == 5 || recvj
                        .getStatus() == 6)
                    recv.add(recvj);
            } while (true);
            newJobs.clear();
            newJobs.addAll(recv);
            // Deletes and stores in one DAO call; lastJobSync advances only if this and the driver
            // update succeed.
            success = RedbullDao.getInstance(context).replaceAll(toDelete, newJobs, driverId);
            if (success) {
                lastJobSync = maxSyncTime;
                if (RedbullDao.getInstance(context).updateDriver(this, DateTimeUtils.getUserTimeMillis(context)))
                    success = true;
                else
                    success = false;
            }
        } catch (Exception err) {
            AppLogger.getInstance(context);
            AppLogger.errorWithThrowable("Exception caught", err);
            success = false;
        }
        // Notifies only after a successful save and when notifications are enabled; any exception
        // above sets success to false and suppresses it.
        if (success && AppPreferences.getInstance(context).isNotificationEnabled())
            AppUtils.notifyJobChanges(context, num_new, num_updated, num_deleted);
        return success;
    }

    public final int getRuleDuration(int limitType) {
        return ruleSet.restartRequiredMinutes(limitType);
    }

    /**
     * Created lazily with the context of the first call; later calls return the same instance and
     * ignore their argument.
     */
    public final TimecardActionCycle getTimecard(Context context) {
        if (timecard == null)
            timecard = new TimecardActionCycle(context);
        return timecard;
    }

    public final String getDriverName() {
        return driverName;
    }

    public final void setLastTimecardTime(long lastTimecardTime) {
        this.lastTimecardTime = lastTimecardTime;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setLastHosTime(long lastHosTime) {
        this.lastHosTime = lastHosTime;
    }

    public final void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public final StatusRecord getHosStatusAt(long time) {
        return RedbullDao.getInstance(context).findStatus(driverId, time);
    }

    public final String getTimeZoneId() {
        return timeZoneId;
    }

    public final void setLastStatusCode(String lastStatusCode) {
        this.lastStatusCode = lastStatusCode;
    }

    public final StatusRecord getHosStatusBefore(long time) {
        return RedbullDao.getInstance(context).findStatusAt(driverId, time);
    }

    public final String getLastStatusCode() {
        return lastStatusCode;
    }

    public final void setLastStatusText(String lastStatusText) {
        this.lastStatusText = lastStatusText;
    }

    public final StatusRecord getHosStatusAfter(long time) {
        return RedbullDao.getInstance(context).findStatusOfDriver(driverId, time);
    }

    public final String getLastStatusText() {
        return lastStatusText;
    }

    public final void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public final long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public final void setLastJobSync(long lastJobSync) {
        this.lastJobSync = lastJobSync;
    }

    public final void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public final EventUploader getProfile() {
        return profile;
    }

    public final void setTrailerId(String trailerId) {
        this.trailerId = trailerId;
    }

    public final long getLastSeenTime() {
        return lastSeenTime;
    }

    public final void setCurrentRuleSetName(String currentRuleSetName) {
        this.currentRuleSetName = currentRuleSetName;
    }

    public final String getStatusDetail() {
        return statusDetail;
    }

    public final void setDispatchNote(String dispatchNote) {
        this.dispatchNote = dispatchNote;
    }

    public final String getVehicleId() {
        return vehicleId;
    }

    public final void setCurrentStatusNote(String currentStatusNote) {
        this.currentStatusNote = currentStatusNote;
    }

    public final String getTrailerId() {
        return trailerId;
    }

    public final long getLastTimecardTime() {
        return lastTimecardTime;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void pause() {
        paused = true;
    }

    public final boolean isOffline() {
        return offline;
    }

    public final long getLastHosTime() {
        return lastHosTime;
    }

    public final boolean isDutyEnabled() {
        return dutyEnabled;
    }

    public final void setCurrentRule(RuleRecord currentRule) {
        this.currentRule = currentRule;
    }

    /**
     * Gets this driver's rule record, loading it from the local database on
     * first use.
     *
     * @return
     */
    public final RuleRecord getCurrentRule() {
        // A null result is not cached, so the database is queried again on the next call.
        if (currentRule == null)
            currentRule = RedbullDao.getInstance(context).findFeature(driverId);
        return currentRule;
    }

    public final void refreshRuleSet() {
        ruleSet.recalculate();
    }

    /**
     * Selects the algorithm to use with the current rule set.
     */
    public final void selectRuleSet() {
        // Must run after setRuleSetType, since setting the type alone does not change the rule
        // object; the new object starts from a reset calculation.
        switch (ruleSetType) {
            case 1:
                ruleSet = new WeeklyRule(context, this);
                break;

            case 2:
                ruleSet = new DailyDriveRule(context, this);
                break;

            case 4:
                ruleSet = new StandardRule(context, this);
                break;

            case 5:
                ruleSet = new SleeperRule(context, this);
                break;
            // For an unknown type the error is logged and the previous rule object stays in place,
            // still reset and recalculated below.
            default:
                AppLogger.getInstance(context);
                AppLogger.error("Unknown RuleSet After Driver Login.");
                break;
        }
        ruleSet.resetAndCalculate();
        // Reapplies the stored rule's enabled value, since a new rule object starts without it.
        if (getCurrentRule() != null)
            ruleSet.onComplianceChanged(getCurrentRule().getEnabled());
    }

    public final boolean isRuleSetActive() {
        return ruleSet.updateRules();
    }

    public final boolean isRuleSetReady() {
        return ruleSet.isBreakCredited();
    }

    public final void startRuleSet() {
        ruleSet.grantBreakCredit();
    }

    public final int getRuleCounter() {
        return ruleSet.getMaxDriveMinutes();
    }
}
