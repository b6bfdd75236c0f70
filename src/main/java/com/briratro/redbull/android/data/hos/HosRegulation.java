/*
 * Tracks a driver's hours-of-service usage from status records and raises limit warnings as
 * broadcast intents. The load steps (calculateWorkShiftRule, calculateCycleRule and the same logic
 * inside onStatusChanged) read records from the DriverSession over a look-back window. They derive
 * three totals: drive time and duty window time since the latest shift reset, found by
 * findResetStatus, and cycle on-duty time. updateRules then runs at most once a minute, adds the
 * time elapsed since the last snapshot, and sends each warning once until its flag is cleared. The
 * loaded flags gate that in-progress arithmetic, so a load must happen first. Subclasses supply
 * isExempt and the onRecordsChanged hook.
 */
package com.briratro.redbull.android.data.hos;

import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Abstract implementation of local HOS data monitoring for compliance warning
 * UI display.
 * <p>Status codes: 1 off duty, 2 driving, 3 on duty not driving, 4 sleeper
 * berth; 11 also counts as off duty for the cycle.</p>
 */
public abstract class HosRegulation {
    /**
     * Null until the first updateRules call, then the time of the last evaluated pass; updateRules
     * uses it to allow at most one pass per minute.
     */
    private Long lastUpdateTime = null;
    /**
     * Set for the length of an updateRules pass; a call that finds it set skips the evaluation and
     * returns false.
     */
    private boolean updating = false;
    private AppLogger logger;
    /**
     * Code of the newest record seen by updateDrivingTotals; updateRules adds in-progress time
     * only when it is 2 or 3.
     */
    protected int lastStatus;
    /**
     * Set to the current time when the newest record is 2 or 3, because updateDrivingTotals
     * already counted up to that moment; updateRules measures in-progress time from here.
     */
    protected Long lastStatusTime;
    /**
     * Code of the latest status for the cycle; decides whether time since intervalStartTime is
     * added to the cycle total or to off duty accumulation.
     */
    protected int lastCycleStatus;
    protected Context context = null;
    protected DriverSession dataSource = null;
    /**
     * Base drive limit of 660 minutes; the break credit can raise it.
     */
    protected int driveLimitMinutes = 11 * 60;
    /**
     * Duty window of 840 minutes; the near warning fires 30 minutes earlier, at 810.
     */
    protected int dutyWindowMinutes = 14 * 60;
    /**
     * Accumulated off duty or sleeper minutes (600) that make a consecutive shift reset in
     * findResetStatus.
     */
    protected int offDutyResetMinutes = 10 * 60;
    /**
     * A single sleeper berth interval of at least 480 minutes counts as a sleeper period for a
     * split reset and is left out of the duty window total.
     */
    protected int sleeperBerthMinutes = 8 * 60;
    /**
     * Minimum accumulated off duty minutes (120) for an off duty break in findResetStatus.
     */
    protected int breakMinutes = 2 * 60;
    /**
     * Drive minutes shown to callers, rewritten by updateDrivingTotals and each updateRules pass.
     */
    protected int driveUsedMinutes = 0;
    protected int onDutyUsedMinutes = 0;
    /**
     * True only after a work shift load found records; updateRules adds no in-progress time while
     * it is false.
     */
    private boolean workShiftLoaded = false;
    /**
     * Reset record of the shift the warning flags belong to; a different reset record clears those
     * flags and the break credit.
     */
    protected StatusRecord currentStatus = null;
    /**
     * Drive and on duty totals up to the last load, or -1 each when no reset record was found.
     */
    protected long driveMillis = 0;
    protected long onDutyMillis = 0;
    /**
     * One-shot warning flags: once set, the matching warning is not sent again until a new reset
     * or resetAndCalculate clears them.
     */
    protected boolean driveLimitWarned = false;
    protected boolean driveNearWarned = false;
    protected boolean dutyWindowWarned = false;
    protected boolean dutyWindowNearWarned = false;
    /**
     * Extra drive minutes (120) added to the drive limit while breakCredited is true.
     */
    private int breakCreditMinutes = 2 * 60;
    private boolean breakCredited = false;
    /**
     * Kind of break findResetStatus last classified; it is updated while scanning even when no
     * reset record results.
     */
    private BreakType resetType = BreakType.CONSECUTIVE;
    /**
     * Time of the newest change from on duty or driving into off duty or sleeper berth seen by
     * findResetStatus.
     */
    private long offDutyStartMillis = 0;
    /**
     * Start of the cycle interval not yet counted; every cycle load and status change sets it to
     * now.
     */
    protected Long intervalStartTime = null;
    /**
     * Off duty and sleeper time since the last on duty interval, rebuilt by computeCycleMillis and
     * extended by onStatusChanged.
     */
    protected long offDutyAccumMillis = 0;
    /**
     * Guards the cycle totals shared by computeCycleMillis and onStatusChanged; Java monitors are
     * reentrant, so onStatusChanged can call computeCycleMillis while holding it.
     */
    private final Object cycleLock = new Object();
    /**
     * Cycle length of 7 days, restart threshold of 2040 minutes and cycle limit of 3600 minutes.
     */
    protected int cycleDays = 7;
    protected int restartThresholdMinutes = 34 * 60;
    protected int cycleLimitMinutes = 60 * 60;
    private int cycleUsedMinutes = 0;
    /**
     * Computed once on the first updateRules pass with a complete rule; each time it is passed,
     * the cycle is reloaded and the date moves one day ahead.
     */
    private Calendar cycleEndDate;
    protected boolean cycleRuleLoaded = false;
    protected long cycleOnDutyMillis = 0;
    private boolean cycleLimitWarned = false;
    private boolean cycleNearWarned = false;
    /**
     * Optional monitor; the tracker getters return 0 and getWarningFlags skips bit 8 while it is
     * null.
     */
    protected DriveTimeMonitor statusTracker = null;

    public HosRegulation(Context context, DriverSession dataSource) {
        logger = AppLogger.getInstance(context);
        this.context = context;
        this.dataSource = dataSource;
        // The assignment goes through the class name, so this is a static field shared by every
        // instance; each construction reloads it, and every minute and millisecond conversion
        // below divides or multiplies by it.
        TimeConstants.MILLIS_PER_MINUTE = AssetConfig.getInstance(context).getLong("ONE_MIN_IN_MILLSECONDS");
    }

    /**
     * <p>Recalculates the work shift totals from the records of the last
     * seven days.</p>
     */
    private void calculateWorkShiftRule() {
        try {
            // Cleared first, so an empty result or an exception leaves updateRules without
            // in-progress work shift time.
            workShiftLoaded = false;
            long now = DateTimeUtils.getUserTimeMillis(context);
            // 10080 minutes is seven days before now.
            long startMillis = now - 10080L * TimeConstants.MILLIS_PER_MINUTE;

            List<StatusRecord> list = this.dataSource.getHosLogs(startMillis, now);

            // With no records, driveMillis and onDutyMillis keep their earlier values; only the
            // flag stays false.
            if (list != null && list.size() > 0) {
                // Filtering first lets findResetStatus and the totals work on status transitions
                // rather than on repeated records of the same code.
                list = filterStatusChanges(list);
                updateDrivingTotals(list);
                workShiftLoaded = true;
            }
            logger.debug("WorkShift Driving Time Used:" + (this.driveMillis / TimeConstants.MILLIS_PER_MINUTE));
            logger.debug("WorkShift OnDuty Time Used:" + (this.onDutyMillis / TimeConstants.MILLIS_PER_MINUTE));
        } catch (Exception e) {
            logger.errorWithThrowable("[EXCEPTION in HosRegulation.calculateWorkShiftRule: ", e);
        }
    }

    /**
     * <p>Collapses consecutive records with equal status codes into a single
     * record. Retains first encountered record for each collapsed grouping.</p>
     *
     * @param hosRecords A list of HOS records to be filtered
     * @return The filtered list of records
     */
    protected static List<StatusRecord> filterStatusChanges(List<StatusRecord> hosRecords) {
        // A new list is returned, and the input list is left as it is.
        final List<StatusRecord> result = new ArrayList<StatusRecord>();
        StatusRecord lastRecord = null;
        for (final StatusRecord record : hosRecords) {
            // Keeps the first record, every record whose code differs from its input predecessor,
            // and a code 1 record after another code 1 whose waiting time differs; for example
            // codes 1,1,2,2,3 with equal waiting times give 1,2,3.
            if (lastRecord == null || lastRecord.getStatusCode() != record.getStatusCode() ||
                (lastRecord.getStatusCode() == 1 &&
                    record.getStatusCode() == 1 &&
                    lastRecord.getWaitingTime() != record.getWaitingTime())) {
                result.add(record);
            }
            // The comparison is with the immediate input predecessor, even when that record was
            // dropped.
            lastRecord = record;
        }
        return result;
    }

    private long computeCycleMillis(final List<StatusRecord> list) {
        // This local shadows the field of the same name; callers store the result themselves.
        long cycleOnDutyMillis = 0L;
        // Holds cycleLock so the field offDutyAccumMillis is rebuilt without interleaving with
        // onStatusChanged.
        synchronized (cycleLock) {
            // Rebuilt from scratch as a side effect, so after the call it holds off duty time
            // since the last on duty interval, up to now.
            offDutyAccumMillis = 0;
            StatusRecord lastRecord = null;
            // Each interval is charged by the status of the record that started it; for example 2
            // at 08:00, 1 at 10:00 and 3 at 11:00 with now 12:00 give 2h + 1h = 3h on duty and
            // leave offDutyAccumMillis at 0.
            for (int i = 0; i < list.size();) {
                final StatusRecord newRecord = list.get(i);

                if (lastRecord != null) {
                    // Off duty time counts toward a restart, on duty time toward the cycle
                    if (lastRecord.getStatusCode() == 1 ||
                            lastRecord.getStatusCode() == 4 ||
                            lastRecord.getStatusCode() == 11) {
                        offDutyAccumMillis += (newRecord.getStatusTime().getTimeInMillis() - lastRecord.getStatusTime().getTimeInMillis());
                    } else if (lastRecord.getStatusCode() == 3 ||
                            lastRecord.getStatusCode() == 2) {
                        // Reset Off Duty Accumulated time
                        offDutyAccumMillis = 0;
                        // Accumulate On-Duty time
                        cycleOnDutyMillis += (newRecord.getStatusTime().getTimeInMillis() - lastRecord.getStatusTime().getTimeInMillis());
                    }
                }

                // A record that qualifies as a restart drops the on duty time before it
                if (newRecord.getCycleLimit() >= restartThresholdMinutes) {
                    // A record whose cycle limit value reaches restartThresholdMinutes (2040)
                    // zeroes the running total, so only on duty time from that record onward is
                    // returned.
                    cycleOnDutyMillis = 0;
                }

                // The last record runs until now
                if (i == list.size() - 1) {
                    if (newRecord.getStatusCode() == 1 ||
                            newRecord.getStatusCode() == 4 ||
                            newRecord.getStatusCode() == 11) {
                        offDutyAccumMillis += (DateTimeUtils.getUserTimeMillis(context) - newRecord.getStatusTime().getTimeInMillis());
                    } else if (newRecord.getStatusCode() == 3 ||
                            newRecord.getStatusCode() == 2) {
                        // Accumulate On-Duty time
                        offDutyAccumMillis = 0;
                        cycleOnDutyMillis += (DateTimeUtils.getUserTimeMillis(context) - newRecord.getStatusTime().getTimeInMillis());
                    }
                }
                lastRecord = newRecord;
                ++i;
            }
        }
        return cycleOnDutyMillis;
    }

    /**
     * <p>Recalculates the cycle on duty total from the records of the
     * current cycle.</p>
     */
    private void calculateCycleRule() {
        try {
            // Cleared first; without a complete rule or records, only intervalStartTime and
            // cycleUsedMinutes are refreshed from the previous cycleOnDutyMillis.
            cycleRuleLoaded = false;
            long now = DateTimeUtils.getUserTimeMillis(context);
            // Calculate on duty for the day cycle time
            if (this.dataSource.getCurrentRule() != null && this.dataSource.getCurrentRule().isComplete()) {
                // The zone is looked up by the rule's getResetHours value, and the window starts
                // at the rule's time of day (getMaxHours, getMinHours) cycleDays minus one days
                // back, six days for a 7-day cycle.
                RuleEntry currentZone = DateTimeUtils.findZoneByIdOrDefault(context,
                        this.dataSource.getCurrentRule().getResetHours());
                Calendar zoneNow = DateTimeUtils.applyZoneDstOffset(currentZone);
                zoneNow.add(Calendar.DAY_OF_MONTH, -cycleDays + 1);
                Calendar restoredTime = DateTimeUtils.setTimeOfDay(zoneNow,
                        this.dataSource.getCurrentRule().getMaxHours(), this.dataSource.getCurrentRule().getMinHours());
                restoredTime = DateTimeUtils.shiftFromZoneTime(restoredTime, currentZone);
                long startMillis = restoredTime.getTimeInMillis();
                List<StatusRecord> list = this.dataSource.getHosLogs(startMillis, now);

                if (list != null && list.size() > 0) {
                    cycleOnDutyMillis = computeCycleMillis(list);

                    // The newest record's code tells updateRules and onStatusChanged whether time
                    // after this load is on duty.
                    lastCycleStatus = list.get(list.size() - 1).getStatusCode();
                    cycleRuleLoaded = true;
                }
            }
            // computeCycleMillis already counted up to now, so the uncounted interval restarts
            // here.
            intervalStartTime = DateTimeUtils.getUserTimeMillis(context);
            this.cycleUsedMinutes = (int) (cycleOnDutyMillis / TimeConstants.MILLIS_PER_MINUTE);
            logger.debug("Cycle On-Duty Time Used:" + (int) (cycleOnDutyMillis / TimeConstants.MILLIS_PER_MINUTE));
        } catch (Exception e) {
            logger.errorWithThrowable("[EXCEPTION in HosRegulation.calculateCycleRule: ", e);
        }
    }

    /**
     * <p>Minutes since the qualifying off duty status, for a change to driving
     * or on duty, once they reach the restart threshold.</p>
     *
     * @param desiredStatus A player status code (2 or 3)
     * @return The minutes, or 0
     */
    public final int restartRequiredMinutes(final int desiredStatus) {
        // Only a change to on duty or driving can need a restart; every other code returns 0.
        if (desiredStatus == 3 || desiredStatus == 2) {
            long now = DateTimeUtils.getUserTimeMillis(context);

            RuleEntry currentZone = DateTimeUtils.findZoneByIdOrDefault(context,
                    this.dataSource.getCurrentRule().getResetHours());
            Calendar zoneNow = DateTimeUtils.applyZoneDstOffset(currentZone);
            // This window goes back the full cycleDays, one day further than the cycle load.
            zoneNow.add(Calendar.DAY_OF_MONTH, -cycleDays);
            Calendar restoredTime = DateTimeUtils.setTimeOfDay(zoneNow,
                    this.dataSource.getCurrentRule().getMaxHours(), this.dataSource.getCurrentRule().getMinHours());
            restoredTime = DateTimeUtils.shiftFromZoneTime(restoredTime, currentZone);
            long startMillis = restoredTime.getTimeInMillis();
            List<StatusRecord> list = this.dataSource.getHosLogs(startMillis, now);

            StatusRecord qualifyingStatus = DriveTimeMonitor.findQualifyingStatus(list);
            final StatusRecord desiredRecord = new StatusRecord();
            desiredRecord.setStatusTime(DateTimeUtils.applyZoneDstOffset(currentZone));
            // Minutes between the zone-adjusted current time and the qualifying record.
            long spanMillis = desiredRecord.getStatusTime().getTimeInMillis() - qualifyingStatus.getStatusTime().getTimeInMillis();
            spanMillis = spanMillis / TimeConstants.MILLIS_PER_MINUTE;
            // The result is 0 below restartThresholdMinutes; for example a qualifying record 36h
            // ago gives 2160 ≥ 2040 and returns 2160, while 30h gives 1800 and returns 0.
            if (spanMillis >= restartThresholdMinutes) {
                long desiredMillis = 0L;
                if (qualifyingStatus != null) {
                    desiredMillis = desiredRecord.getStatusTime().getTimeInMillis() - qualifyingStatus.getStatusTime().getTimeInMillis();
                } else {
                    desiredMillis = restartThresholdMinutes * TimeConstants.MILLIS_PER_MINUTE;
                }
                if (desiredMillis >= restartThresholdMinutes * TimeConstants.MILLIS_PER_MINUTE) {
                    return (int) (desiredMillis / TimeConstants.MILLIS_PER_MINUTE);
                }
            }
        }
        return 0;
    }

    /**
     * <p>Reports to the HOS rules that the driver's current status has changed
     * and the rules should recalculate usage based on the new status.</p>
     *
     * @param record The new driver status record
     * @param resetRules Whether the cycle total may be cleared while off duty
     * @return Always 0
     */
    public final int onStatusChanged(final StatusRecord record, boolean resetRules) {
        // Only these five codes touch the cycle totals; any other code goes straight to the work
        // shift recalculation.
        if (record.getStatusCode() == 1 ||
                record.getStatusCode() == 4 ||
                record.getStatusCode() == 11 ||
                record.getStatusCode() == 3 ||
                record.getStatusCode() == 2) {

            synchronized (cycleLock) {
                // Load cycle from local database if it wasn't previously calculated
                if (!cycleRuleLoaded) {
                    try {
                        cycleRuleLoaded = false;
                        long now = DateTimeUtils.getUserTimeMillis(context);
                        // Calculate on duty for the day cycle time
                        if (this.dataSource.getCurrentRule() != null && this.dataSource.getCurrentRule().isComplete()) {
                            RuleEntry currentZone = DateTimeUtils.findZoneByIdOrDefault(context,
                                    this.dataSource.getCurrentRule().getResetHours());
                            Calendar zoneNow = DateTimeUtils.applyZoneDstOffset(currentZone);
                            zoneNow.add(Calendar.DAY_OF_MONTH, -cycleDays + 1);
                            Calendar restoredTime = DateTimeUtils.setTimeOfDay(zoneNow,
                                    this.dataSource.getCurrentRule().getMaxHours(), this.dataSource.getCurrentRule().getMinHours());
                            restoredTime = DateTimeUtils.shiftFromZoneTime(restoredTime, currentZone);
                            long startMillis = restoredTime.getTimeInMillis();
                            List<StatusRecord> list = this.dataSource.getHosLogsWithStatus(startMillis, now, record);

                            if (list != null && list.size() > 0) {
                                cycleOnDutyMillis = computeCycleMillis(list);
                                lastCycleStatus = list.get(list.size() - 1).getStatusCode();
                                cycleRuleLoaded = true;
                            }
                        }
                        // After a fresh load the interval starts now, so the addition below
                        // contributes almost nothing and no time is counted twice.
                        intervalStartTime = DateTimeUtils.getUserTimeMillis(context);
                        this.cycleUsedMinutes = (int) (cycleOnDutyMillis / TimeConstants.MILLIS_PER_MINUTE);
                        logger.debug("Cycle On-Duty Time Used:" + (int) (cycleOnDutyMillis / TimeConstants.MILLIS_PER_MINUTE));
                    } catch (Exception e) {
                        logger.errorWithThrowable("[EXCEPTION in HosRegulation.calculateCycleRule: ", e);
                    }
                }

                // The interval since intervalStartTime is charged by lastCycleStatus, the status
                // before this change: off duty time to offDutyAccumMillis, on duty or driving time
                // to cycleOnDutyMillis.
                if (cycleRuleLoaded) {
                    if (lastCycleStatus != 3 && lastCycleStatus != 2) {
                        if (intervalStartTime == null) {
                            intervalStartTime = DateTimeUtils.getUserTimeMillis(context);
                        }
                        offDutyAccumMillis += DateTimeUtils.getUserTimeMillis(context) - intervalStartTime;
                        if (resetRules && offDutyAccumMillis / TimeConstants.MILLIS_PER_MINUTE < restartThresholdMinutes) {
                            cycleOnDutyMillis = 0;
                        }
                    } else {
                        if (intervalStartTime == null) {
                            intervalStartTime = DateTimeUtils.getUserTimeMillis(context);
                        }
                        cycleOnDutyMillis += DateTimeUtils.getUserTimeMillis(context) - intervalStartTime;
                        // On duty time ends any off duty run that could have counted toward a
                        // restart.
                        offDutyAccumMillis = 0;
                    }
                }
            }
            // The next interval starts at this change and belongs to the new status.
            intervalStartTime = DateTimeUtils.getUserTimeMillis(context);
            lastCycleStatus = record.getStatusCode();
        }

        // Same work shift recalculation as calculateWorkShiftRule, with the new record passed to
        // getHosLogsWithStatus; it runs for every status code.
        try {
            workShiftLoaded = false;
            long now = DateTimeUtils.getUserTimeMillis(context);
            long startMillis = now - 10080L * TimeConstants.MILLIS_PER_MINUTE;

            List<StatusRecord> list = this.dataSource.getHosLogsWithStatus(startMillis, now, record);

            if (list != null && list.size() > 0) {
                list = filterStatusChanges(list);
                updateDrivingTotals(list);
                workShiftLoaded = true;
            }
            logger.debug("WorkShift Driving Time Used:" + (this.driveMillis / TimeConstants.MILLIS_PER_MINUTE));
            logger.debug("WorkShift OnDuty Time Used:" + (this.onDutyMillis / TimeConstants.MILLIS_PER_MINUTE));
        } catch (Exception e) {
            logger.errorWithThrowable("[EXCEPTION in HosRegulation.calculateWorkShiftRule: ", e);
        }
        // Subclasses are notified with the new record after both totals are refreshed.
        onRecordsChanged(record);

        return 0;
    }

    /**
     * <p>Implemented by subclasses.</p>
     *
     * @param isControlling The new state
     */
    public abstract void onComplianceChanged(Boolean isControlling);

    /**
     * <p>Totals driving and on duty time since the last qualifying reset and
     * broadcasts the new drive time.</p>
     *
     * @param hosRecords The filtered records of the last seven days
     */
    protected void updateDrivingTotals(List<StatusRecord> hosRecords) {
        // Totals cover only time from the reset record onward; with no reset record, both totals
        // become -1.
        StatusRecord resetStatus = findResetStatus(hosRecords);
        long onDutyMillis = 0;
        long driveMillis = 0;
        if (resetStatus != null) {
            // Flags and break credit are cleared only when the reset record changes in code or
            // time, so repeated loads within one shift keep the one-shot warnings.
            if (currentStatus == null ||
                    currentStatus.getStatusCode() != resetStatus.getStatusCode() ||
                    currentStatus.getStatusTime().getTimeInMillis() != resetStatus.getStatusTime().getTimeInMillis()) {
                breakCredited = false;
                driveNearWarned = false;
                driveLimitWarned = false;
                dutyWindowNearWarned = false;
                dutyWindowWarned = false;
                currentStatus = resetStatus;
            }

            StatusRecord previousRecord = null;
            // Split elapsed time since the reset by status code
            for (int i = 0; i < hosRecords.size(); ++i) {
                final StatusRecord record = hosRecords.get(i);
                if (record.getStatusTime().getTimeInMillis() < resetStatus.getStatusTime().getTimeInMillis()) {
                    continue;
                }
                if (previousRecord != null) {
                    // Off duty time inside the shift counts toward the duty window
                    if (previousRecord.getStatusCode() == 1) {
                        onDutyMillis += (record.getStatusTime().getTimeInMillis() -
                                                    previousRecord.getStatusTime().getTimeInMillis());
                    } else if (previousRecord.getStatusCode() == 4) {
                        // Only sleeper berth periods shorter than the sleeper minimum count
                        long sleeperMillis = record.getStatusTime().getTimeInMillis() -
                                previousRecord.getStatusTime().getTimeInMillis();
                        // A sleeper interval under sleeperBerthMinutes counts toward the duty
                        // window; for example 300 minutes count and 500 minutes do not.
                        if (sleeperMillis / TimeConstants.MILLIS_PER_MINUTE < 0 + sleeperBerthMinutes) {
                            onDutyMillis += (record.getStatusTime().getTimeInMillis() -
                                    previousRecord.getStatusTime().getTimeInMillis());
                        }
                    } else if (previousRecord.getStatusCode() == 3) {
                        // Driver was on duty for this interval
                        onDutyMillis += (record.getStatusTime().getTimeInMillis() -
                                                previousRecord.getStatusTime().getTimeInMillis());
                    } else if (previousRecord.getStatusCode() == 2) {
                        // Driver was driving for this interval
                        onDutyMillis += (record.getStatusTime().getTimeInMillis() -
                                previousRecord.getStatusTime().getTimeInMillis());
                        driveMillis += (record.getStatusTime().getTimeInMillis() -
                                previousRecord.getStatusTime().getTimeInMillis());
                    }
                }
                // Only an on duty or driving newest record extends to now; for example a reset at
                // 06:00 with code 3, then 2 at 07:00 and now 10:00 give 4h on duty and 3h driving.
                if (i == hosRecords.size() - 1) {
                    if (record.getStatusCode() == 1) {
                        lastStatus = record.getStatusCode();
                    } else if (record.getStatusCode() == 4) {
                        lastStatus = record.getStatusCode();
                    } else if (record.getStatusCode() == 3) {
                        // On Duty Not Driving
                        onDutyMillis += (DateTimeUtils.getUserTimeMillis(context) -
                                record.getStatusTime().getTimeInMillis());
                        lastStatus = record.getStatusCode();
                        lastStatusTime = DateTimeUtils.getUserTimeMillis(context);
                    } else if (record.getStatusCode() == 2) {
                        // On Duty Driving
                        onDutyMillis += (DateTimeUtils.getUserTimeMillis(context) -
                                record.getStatusTime().getTimeInMillis());
                        driveMillis += (DateTimeUtils.getUserTimeMillis(context) -
                                record.getStatusTime().getTimeInMillis());
                        lastStatus = record.getStatusCode();
                        lastStatusTime = DateTimeUtils.getUserTimeMillis(context);
                    }
                }
                previousRecord = record;
            }
            // The fields are written only after the loop, so readers never see a partly built
            // total.
            this.driveMillis = driveMillis;
            this.onDutyMillis = onDutyMillis;
            driveUsedMinutes = (int) (this.driveMillis / TimeConstants.MILLIS_PER_MINUTE);
            onDutyUsedMinutes = (int) (this.onDutyMillis / TimeConstants.MILLIS_PER_MINUTE);

            // Got the current drive time now
            Intent intent = new Intent("com.briratro.redbull.android" +
                ".data.StatusMachine.DriveTime");
            // Receivers of this intent get the drive time already stored in the fields above.
            context.sendBroadcast(intent);
        } else {
            // Without a reset record the minute counters keep their earlier values; a later
            // updateRules pass outside driving computes them as 0 from -1.
            this.driveMillis = -1;
            this.onDutyMillis = -1;
        }
    }

    /**
     * <p>Called after the rules were recalculated, with the new status record
     * if there is one.</p>
     *
     * @param hosRecords The new status records
     */
    protected abstract void onRecordsChanged(StatusRecord... hosRecords);

    /**
     * <p>Implemented by subclasses; a true result is reported by
     * {@link #updateRules()}.</p>
     */
    protected abstract boolean isExempt();

    /**
     * <p>Raises the duty window warnings for the given time not yet counted.</p>
     *
     * @param millis On duty time since the last status record
     * @return True if the duty window limit warning was raised
     */
    protected boolean checkDutyWindowWarnings(long millis) {
        // Only the limit branch sets this result; the near warning does not count as a violation.
        boolean dutyInControl = false;
        // The cast requires the context to be an AppUIShareData; a context of another type throws
        // ClassCastException here.
        if (onDutyMillis + millis > TimeConstants.MILLIS_PER_MINUTE * dutyWindowMinutes &&
                ((AppUIShareData) context).isEnabled() &&
                !dutyWindowWarned) {
            // dutyWindowWarned is set only inside this branch, so while the driver is not driving
            // (code 2) the limit check repeats on every pass.
            if(dataSource.showsHosWarnings() && dataSource.getCurrentStatus(context).getStatusCode() == 2){
                dutyWindowWarned = true;
                dutyInControl = true;
                Intent intent = new Intent("com.briratro.redbull.android.Warning");
                intent.putExtra("com.briratro.redbull.android.Warning.Type", 7);
                intent.putExtra("com.briratro.redbull.android.Warning.DriverName", dataSource.getDeviceId());
                intent.putExtra("com.briratro.redbull.android.Warning.RuleSet",
                        dataSource.getRuleSetType());

                context.sendBroadcast(intent);

                AppUtils.notifyDriverAlert(context, 7, dataSource.getDeviceId(), false, dataSource.getRuleSetType());
            }
        }
        // The near warning fires above 810 minutes and is skipped once the limit warning was sent;
        // its flag is set even when warnings are not shown.
        if (onDutyMillis + millis > TimeConstants.MILLIS_PER_MINUTE * (dutyWindowMinutes - 30) &&
                ((AppUIShareData) context).isEnabled() &&
                !dutyWindowWarned &&
                !dutyWindowNearWarned) {
            dutyWindowNearWarned = true;

            if(dataSource.showsHosWarnings()) {
                Intent intent = new Intent("com.briratro.redbull.android.Warning");
                intent.putExtra("com.briratro.redbull.android.Warning.Type", 4);
                intent.putExtra("com.briratro.redbull.android.Warning.DriverName", dataSource.getDeviceId());
                intent.putExtra("com.briratro.redbull.android.Warning.RuleSet",
                        dataSource.getRuleSetType());

                context.sendBroadcast(intent);

                AppUtils.notifyDriverAlert(context, 4, dataSource.getDeviceId(), false, dataSource.getRuleSetType());
            }
        }
        return dutyInControl;
    }

    /**
     * @return True if the break credit is granted
     */
    public final boolean isBreakCredited() {
        return breakCredited;
    }

    /**
     * <p>Finds the record that starts the current work shift, after the most
     * recent consecutive off duty, off duty break or sleeper berth reset.</p>
     *
     * @return The reset record, or null if there is none
     */
    protected final StatusRecord findResetStatus(final List<StatusRecord> hosRecords) {
        // Scans forward and keeps the newest reset, so a later qualifying break replaces an
        // earlier one.
        StatusRecord resetStatus = null;
        // Record ending an off duty break that waits for a sleeper berth period
        StatusRecord splitCandidate = null;
        // Record ending a sleeper berth period that waits for an off duty break
        StatusRecord sleeperCandidate = null;
        long resetMillis = 0;
        StatusRecord previousRecord = null;
        for (int i = 0; i < hosRecords.size(); ++i) {
            final StatusRecord record = hosRecords.get(i);

            if (previousRecord != null) {
                // Consecutive off duty and sleeper intervals add into resetMillis; only a change
                // to on duty or driving (3 or 2) judges the accumulated rest.
                if (previousRecord.getStatusCode() == 1) {
                    resetMillis += record.getStatusTime().getTimeInMillis() -
                            previousRecord.getStatusTime().getTimeInMillis();
                    if (record.getStatusCode() == 3 || record.getStatusCode() == 2) {
                        // For example off duty from 20:00 to 07:00 is 660 minutes, at least 600,
                        // so the 07:00 record becomes a consecutive reset and pending split
                        // candidates are dropped.
                        if (resetMillis / TimeConstants.MILLIS_PER_MINUTE >= offDutyResetMinutes) {
                            resetType = BreakType.CONSECUTIVE;
                            resetMillis = 0;
                            sleeperCandidate = null;
                            splitCandidate = null;
                            resetStatus = record;
                        } else if (resetMillis / TimeConstants.MILLIS_PER_MINUTE >= breakMinutes) {
                            resetType = BreakType.OFF_DUTY;
                            if (sleeperCandidate != null) {
                                if (record.getStatusTime().getTimeInMillis() <=
                                        sleeperCandidate.getStatusTime().getTimeInMillis()) {
                                    sleeperCandidate = record;
                                }
                                resetMillis = 0;
                                resetStatus = sleeperCandidate;
                                sleeperCandidate = null;
                                splitCandidate = null;
                            } else {
                                splitCandidate = record;
                            }
                        }
                    }
                } else if (previousRecord.getStatusCode() == 4) {
                    // Both the single sleeper interval and the accumulated rest are measured: the
                    // accumulated rest is compared with the reset and break minimums, and the
                    // single interval with sleeperBerthMinutes.
                    long sleeperMillis = record.getStatusTime().getTimeInMillis() -
                            previousRecord.getStatusTime().getTimeInMillis();
                    resetMillis += sleeperMillis;
                    if (record.getStatusCode() == 3 || record.getStatusCode() == 2) {
                        if (resetMillis / TimeConstants.MILLIS_PER_MINUTE >= offDutyResetMinutes) {
                            resetType = BreakType.CONSECUTIVE;
                            resetMillis = 0;
                            sleeperCandidate = null;
                            splitCandidate = null;
                            resetStatus = record;
                        } else if (resetMillis / TimeConstants.MILLIS_PER_MINUTE >= breakMinutes &&
                                sleeperCandidate != null) {
                            resetType = BreakType.OFF_DUTY;
                            if (record.getStatusTime().getTimeInMillis() <=
                                    sleeperCandidate.getStatusTime().getTimeInMillis()) {
                                sleeperCandidate = record;
                            }
                            resetMillis = 0;
                            resetStatus = sleeperCandidate;
                            sleeperCandidate = null;
                            splitCandidate = null;
                        } else {
                            if (resetMillis / TimeConstants.MILLIS_PER_MINUTE >= breakMinutes) {
                                resetType = BreakType.OFF_DUTY;
                                splitCandidate = record;
                            }
                            // A single sleeper interval of at least 480 minutes either completes a
                            // pending split candidate, taking the earlier record as the reset, or
                            // waits as sleeperCandidate.
                            if (sleeperMillis / TimeConstants.MILLIS_PER_MINUTE >= sleeperBerthMinutes) {
                                resetType = BreakType.SLEEPER_BERTH;
                                if (splitCandidate != null) {
                                    if (splitCandidate.getStatusTime().getTimeInMillis() >
                                            record.getStatusTime().getTimeInMillis()) {
                                        splitCandidate = record;
                                    }
                                    resetStatus = splitCandidate;
                                    sleeperCandidate = null;
                                    splitCandidate = null;
                                    resetMillis = 0;
                                } else {
                                    sleeperCandidate = record;
                                }
                            }
                        }
                    }
                } else if (previousRecord.getStatusCode() == 3 || previousRecord.getStatusCode() == 2) {
                    // Any on duty or driving interval ends the rest run, so breaks never add
                    // across work.
                    resetMillis = 0;
                    if (record.getStatusCode() == 1 || record.getStatusCode() == 4) {
                        offDutyStartMillis = record.getStatusTime().getTimeInMillis();
                    }
                }
            }

            previousRecord = record;
        }
        return resetStatus;
    }

    public final void grantBreakCredit() {
        breakCredited = true;
    }

    protected final void revokeBreakCredit() {
        breakCredited = false;
    }

    /**
     * <p>Maximum drive minutes for the current period: the base limit plus
     * the break credit when it is granted.</p>
     *
     * @return The maximum minutes
     */
    public final int getMaxDriveMinutes() {
        // For example 660 without the credit and 780 with it.
        return driveLimitMinutes + (breakCredited ? breakCreditMinutes : 0);
    }

    public final int getDriveUsedMinutes() {
        return driveUsedMinutes;
    }

    public final int getDriveRemainingMinutes() {
        final int maxDriveMinutes = getMaxDriveMinutes();
        int driveRemainingMinutes = 0;
        // The result is 0 once the used minutes reach the maximum; for example 700 used with the
        // credit leaves 80, and without the credit 0.
        if (maxDriveMinutes > driveUsedMinutes) {
            driveRemainingMinutes = driveLimitMinutes +
                (breakCredited ? breakCreditMinutes : 0) - driveUsedMinutes;
        }
        return driveRemainingMinutes;
    }

    public final int getDutyWindowMinutes() {
        return dutyWindowMinutes;
    }

    public final int getOnDutyUsedMinutes() {
        return onDutyUsedMinutes;
    }

    public final int getDutyWindowRemainingMinutes() {
        int dutyWindowRemainingMinutes = 0;
        // The result is clamped to 0 instead of going negative once the window is used up.
        if (dutyWindowMinutes > onDutyUsedMinutes) {
            dutyWindowRemainingMinutes = dutyWindowMinutes - onDutyUsedMinutes;
        }
        return dutyWindowRemainingMinutes;
    }

    public final int getCycleLimitMinutes() {
        return cycleLimitMinutes;
    }

    public final int getCycleUsedMinutes() {
        return cycleUsedMinutes;
    }

    public final int getCycleRemainingMinutes() {
        int cycleRemainingMinutes = 0;
        // For example 3500 used of 3600 leaves 100; 3600 or more leaves 0.
        if (cycleLimitMinutes > cycleUsedMinutes) {
            cycleRemainingMinutes = cycleLimitMinutes - cycleUsedMinutes;
        }
        return cycleRemainingMinutes;
    }

    /**
     * <p>Consecutive off duty minutes that reset the work shift.</p>
     *
     * @return The minutes
     */
    public final int getOffDutyResetMinutes() {
        return offDutyResetMinutes;
    }

    public final int getSleeperBerthMinutes() {
        return sleeperBerthMinutes;
    }

    public final int getBreakMinutes() {
        return breakMinutes;
    }

    public final BreakType getResetType() {
        return resetType;
    }

    public final long getOffDutyStartMillis() {
        return offDutyStartMillis;
    }

    // Drive monitor values

    public final int getTrackerCount() {
        // Returns 0 when no statusTracker is set, as the next two getters do.
        int breakMinutesLeft = 0;
        if (this.statusTracker != null) {
            breakMinutesLeft = this.statusTracker.getBreakMinutesLeft();
        }
        return breakMinutesLeft;
    }

    public final long getTrackerMillis() {
        long breakElapsedMillis = 0;
        if (this.statusTracker != null) {
            breakElapsedMillis = this.statusTracker.getBreakElapsedMillis();
        }
        return breakElapsedMillis;
    }

    public final int getTrackerMinutes() {
        int driveMinutesLeft = 0;
        if (this.statusTracker != null) {
            driveMinutesLeft = this.statusTracker.getDriveMinutesLeft();
        }
        return driveMinutesLeft;
    }

    /**
     * @return Bit flags of the limit warnings raised: 1 drive, 2 duty window,
     *          4 cycle, 8 drive monitor
     */
    public final int getWarningFlags() {
        // Flags add as bits; for example drive and cycle warnings give 1 + 4 = 5.
        int values = 0;
        if (driveLimitWarned) {
            values += 1;
        }
        if (dutyWindowWarned) {
            values += 2;
        }
        if (cycleLimitWarned) {
            values += 4;
        }
        if (this.statusTracker != null && this.statusTracker.isWarningSent()) {
            values += 8;
        }
        return values;
    }

    /** Clears the warning state and recalculates all rules. **/
    public final void resetAndCalculate() {
        // Work shift flags are cleared before the reload, so warnings can fire again on the next
        // updateRules pass even when the reset record has not changed.
        driveNearWarned = false;
        driveLimitWarned = false;
        dutyWindowNearWarned = false;
        dutyWindowWarned = false;
        calculateWorkShiftRule();
        // Cycle flags are cleared right before the cycle reload, matching the work shift order
        // above.
        cycleNearWarned = false;
        cycleLimitWarned = false;
        calculateCycleRule();
        if (this.statusTracker != null) {
            this.statusTracker.resetWarnings();
        }
        // Called with no record, unlike the call in onStatusChanged.
        onRecordsChanged();
    }

    /**
     * Recalculates rule minutes counter from current records
     */
    public final void recalculate() {
        // Warning flags are kept here, although updateDrivingTotals still clears the work shift
        // flags when the reset record changed.
        calculateWorkShiftRule();
        calculateCycleRule();
        onRecordsChanged();
    }

    /**
     * <p>Adds the time elapsed since the last status record to the totals,
     * at most once a minute, and raises the limit warnings.</p>
     *
     * @return True if a limit warning was raised or {@link #isExempt()} is true
     */
    public final boolean updateRules() {
        boolean violation = false;
        if (lastUpdateTime == null) {
            // Backdating by one minute lets the first call pass the throttle check below as soon
            // as the clock has moved.
            lastUpdateTime = DateTimeUtils.getUserTimeMillis(context) - TimeConstants.MILLIS_PER_MINUTE;
        }
        // The check uses a strict less-than, so passes are more than one minute apart.
        if (!updating && lastUpdateTime + TimeConstants.MILLIS_PER_MINUTE <
            DateTimeUtils.getUserTimeMillis(context)) {
            lastUpdateTime = DateTimeUtils.getUserTimeMillis(context);
            updating = true;
            boolean workShiftViolation;
            //////////////////////////////////////////////////////////////
            // Current Work Shift Rule
            //////////////////////////////////////////////////////////////
            if (workShiftLoaded && (lastStatus == 2 || lastStatus == 3)) {
                if (lastStatusTime == null) {
                    lastStatusTime = DateTimeUtils.getUserTimeMillis(context);
                }
                // Measured from lastStatusTime, which updateDrivingTotals set to the moment its
                // totals ended, so driveMillis itself is never advanced here.
                long inProgressMillis = DateTimeUtils.getUserTimeMillis(context) - lastStatusTime;
                boolean driveViolation = false;
                if (lastStatus == 2) {
                    // For example 650 stored minutes plus 15 in progress is 665, above the 660
                    // limit, so warning type 6 is sent once when the credit is not granted.
                    if (driveMillis + inProgressMillis > TimeConstants.MILLIS_PER_MINUTE *
                                    (driveLimitMinutes + (breakCredited ? breakCreditMinutes : 0)) &&
                            ((AppUIShareData) context).isEnabled() &&
                            !driveLimitWarned) {
                        driveLimitWarned = true;
                        if(dataSource.showsHosWarnings()) {
                            Intent intent = new Intent("com.briratro.redbull.android.Warning");
                            intent.putExtra("com.briratro.redbull.android.Warning.Type", 6);
                            intent.putExtra("com.briratro.redbull.android.Warning.DriverName", dataSource.getDeviceId());
                            intent.putExtra("com.briratro.redbull.android.Warning.RuleSet",
                                    dataSource.getRuleSetType());

                            context.sendBroadcast(intent);

                            AppUtils.notifyDriverAlert(context, 6, dataSource.getDeviceId(), false, dataSource.getRuleSetType());
                        }
                        driveViolation = true;
                    }
                    // The near check comes after the limit check, so in a pass where the limit
                    // warning fires, driveLimitWarned blocks the near warning; it fires above 630
                    // minutes, or 750 with the credit.
                    if (driveMillis + inProgressMillis > TimeConstants.MILLIS_PER_MINUTE *
                            (driveLimitMinutes + (breakCredited ? breakCreditMinutes : 0) - 30) &&
                            ((AppUIShareData) context).isEnabled() &&
                            !driveLimitWarned &&
                            !driveNearWarned) {
                        driveNearWarned = true;

                        if(dataSource.showsHosWarnings()) {
                            Intent intent = new Intent("com.briratro.redbull.android.Warning");
                            intent.putExtra("com.briratro.redbull.android.Warning.Type", 3);
                            intent.putExtra("com.briratro.redbull.android.Warning.RuleSet",
                                    dataSource.getRuleSetType());
                            intent.putExtra("com.briratro.redbull.android.Warning.DriverName", dataSource.getDeviceId());

                            context.sendBroadcast(intent);

                            AppUtils.notifyDriverAlert(context, 3, dataSource.getDeviceId(), false, dataSource.getRuleSetType());
                        }
                    }
                    // Update driving remaining
                    driveUsedMinutes = (int) ((driveMillis + inProgressMillis) / TimeConstants.MILLIS_PER_MINUTE);
                    logger.debug("Driver WorkShift Rule Driving Time Used:" +
                            ((driveMillis + inProgressMillis) / TimeConstants.MILLIS_PER_MINUTE));
                }
                workShiftViolation = driveViolation;
                // The duty window check runs for both driving and on duty statuses, with the same
                // in-progress time.
                if (checkDutyWindowWarnings(inProgressMillis)) {
                    workShiftViolation = true;
                }
                // Update working remaining
                onDutyUsedMinutes = (int) ((onDutyMillis + inProgressMillis) / TimeConstants.MILLIS_PER_MINUTE);
                logger.debug("Driver WorkShift Rule Working Time Used:" +
                        ((inProgressMillis + onDutyMillis) / TimeConstants.MILLIS_PER_MINUTE));
            } else {
                driveUsedMinutes = (int) (driveMillis / TimeConstants.MILLIS_PER_MINUTE);
                onDutyUsedMinutes = (int) (onDutyMillis / TimeConstants.MILLIS_PER_MINUTE);
                workShiftViolation = false;
            }
            // An exempt result is reported as a violation too.
            boolean ruleViolation = isExempt() || workShiftViolation;

            boolean cycleViolation = false;
            // Cycle checks run only with a complete current rule; without one, cycleUsedMinutes
            // keeps its last value.
            if (dataSource.getCurrentRule() != null && dataSource.getCurrentRule().isComplete()) {
                Calendar calendarTime = TimeSyncManager.getInstance(context).getCurrentTime();
                // For a 7-day cycle the end is set to the rule time of day 7 days ahead in the
                // rule's zone, plus one more day.
                if (cycleEndDate == null) {
                    RuleEntry currentZone = DateTimeUtils.findZoneByIdOrDefault(context,
                            dataSource.getCurrentRule().getResetHours());
                    Calendar zoneNow = DateTimeUtils.applyZoneDstOffset(currentZone);
                    zoneNow.add(Calendar.DAY_OF_MONTH, cycleDays);
                    cycleEndDate = DateTimeUtils.shiftFromZoneTime(DateTimeUtils.setTimeOfDay(zoneNow,
                            dataSource.getCurrentRule().getMaxHours(), dataSource.getCurrentRule().getMinHours()),
                            currentZone);
                    cycleEndDate.add(Calendar.DAY_OF_MONTH, 1);
                }
                // Once the end is passed, the cycle flags are cleared, the cycle is reloaded and
                // the end moves one day ahead, so later passes roll it forward one day at a time.
                if (cycleEndDate.getTimeInMillis() < calendarTime.getTimeInMillis()) {
                    cycleNearWarned = false;
                    cycleLimitWarned = false;
                    calculateCycleRule();
                    cycleEndDate.add(Calendar.DAY_OF_MONTH, 1);
                } else if (cycleRuleLoaded && (lastCycleStatus == 3 || lastCycleStatus == 2)) {
                    if (intervalStartTime == null) {
                        intervalStartTime = DateTimeUtils.getUserTimeMillis(context);
                    }
                    long inProgressMillis = DateTimeUtils.getUserTimeMillis(context) -
                            intervalStartTime;
                    // For example 3580 stored minutes plus 25 in progress is above 3600; the limit
                    // warning also needs the current status to be driving (code 2).
                    if (cycleOnDutyMillis + inProgressMillis > TimeConstants.MILLIS_PER_MINUTE *
                                    cycleLimitMinutes &&
                            ((AppUIShareData) context).isEnabled() &&
                            dataSource.getCurrentStatus(context).getStatusCode() == 2 &&
                            !cycleLimitWarned) {
                        cycleLimitWarned = true;
                        if(dataSource.showsHosWarnings()) {
                            Intent intent = new Intent(
                                    "com.briratro.redbull.android.Warning");
                            intent.putExtra("com.briratro.redbull.android.Warning.Type", 8);
                            intent.putExtra("com.briratro.redbull.android.Warning.DriverName",
                                    dataSource.getDeviceId());
                            intent.putExtra("com.briratro.redbull.android.Warning.RuleSet",
                                    dataSource.getRuleSetType());
                            intent.putExtra("com.briratro.redbull.android.Warning.CycleSet",
                                    dataSource.getCurrentRule().getEnabled());

                            context.sendBroadcast(intent);

                            AppUtils.notifyDriverAlert(context, 8, dataSource.getDeviceId(), dataSource.getCurrentRule().getEnabled(), dataSource.getRuleSetType());
                        }
                        cycleViolation = true;
                    }
                    // The near warning fires above 3570 minutes, for any cycle status reaching
                    // this branch.
                    if (cycleOnDutyMillis + inProgressMillis > TimeConstants.MILLIS_PER_MINUTE *
                            (cycleLimitMinutes - 30) &&
                            ((AppUIShareData) context).isEnabled() &&
                            !cycleLimitWarned && !cycleNearWarned) {
                        cycleNearWarned = true;

                        if(dataSource.showsHosWarnings()) {
                            Intent intent = new Intent(
                                    "com.briratro.redbull.android.Warning");
                            intent.putExtra("com.briratro.redbull.android.Warning.Type", 5);
                            intent.putExtra("com.briratro.redbull.android.Warning.DriverName",
                                    dataSource.getDeviceId());
                            intent.putExtra("com.briratro.redbull.android.Warning.RuleSet",
                                    dataSource.getRuleSetType());
                            intent.putExtra("com.briratro.redbull.android.Warning.CycleSet",
                                    dataSource.getCurrentRule().getEnabled());

                            context.sendBroadcast(intent);

                            AppUtils.notifyDriverAlert(context, 5, dataSource.getDeviceId(), dataSource.getCurrentRule().getEnabled(), dataSource.getRuleSetType());
                        }
                    }
                    cycleUsedMinutes = (int) ((inProgressMillis + cycleOnDutyMillis) /
                            TimeConstants.MILLIS_PER_MINUTE);
                } else {
                    cycleUsedMinutes = (int) (cycleOnDutyMillis / TimeConstants.MILLIS_PER_MINUTE);
                }
            }
            // True for a cycle warning, a work shift warning or an exempt result; a throttled call
            // returns false.
            violation = cycleViolation || ruleViolation;

            // Got the current drive time now
            Intent intent = new Intent("com.briratro.redbull.android" +
                ".data.StatusMachine.DriveTime");
            // Sent on every evaluated pass, so receivers see the refreshed minute counters.
            context.sendBroadcast(intent);
            // Cleared only on the normal path; an exception thrown inside the pass leaves it set.
            updating = false;
        }

        return violation;
    }
}
