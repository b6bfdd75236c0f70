/*
 * Loads the status records for one time range in the background and computes what the log screen
 * shows for it. This covers the list rows, the graph segments, time spent per status code, the
 * extraMiles sum, and two rolling duty totals that start seven and six days before the selected
 * date. doInBackground only writes the private fields, and onPostExecute copies them into the
 * activity on the UI thread when the result is true. Each duration follows one pattern: a record's
 * status is charged the time until the next record, and the last record is charged up to a cut-off
 * chosen from the range bounds and the current time.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.AsyncTask;

import java.util.Calendar;
import java.util.List;

import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class LogLoadTask extends AsyncTask<Object, Object, Boolean> {

    /**
     * Range bounds in epoch milliseconds, as built by the caller from driver-zone midnights; they
     * bound the day queries and the cut-offs for the open leg.
     */
    private long startMillis;
    private long endMillis;
    /**
     * Segments from buildGraphSegments, handed to graph.setSegments in onPostExecute.
     */
    private List dayEntries;
    /**
     * Rows from collapseStatusChanges that replace the activity's logs list in onPostExecute.
     */
    private List logRows;
    final AtvHosLog log;
    /**
     * Per-status time in milliseconds: code 3 goes to offMillis, 2 to drivingMillis, 1 to
     * onDutyMillis, and 4 to sleeperMillis; legs with any other code, such as the 0 used for a
     * missing seed record, are not counted.
     */
    private long offMillis;
    private long drivingMillis;
    private long onDutyMillis;
    private long sleeperMillis;
    /**
     * Sum of positive rises in getAccuracy across legs that start with status code 2, plus the
     * open leg when the range covers now.
     */
    private double extraMiles;
    /**
     * Status 2 and 3 time from the six-days-before window up to the range end; weekDutyMillis is
     * the same total from the seven-days-before window.
     */
    private long prevDayDutyMillis;
    private long weekDutyMillis;
    /**
     * Driver-zone midnights seven and six days before selectedDate, shifted out of the zone like
     * the day range.
     */
    private long sevenDaysAgoMillis;
    private long sixDaysAgoMillis;

    public LogLoadTask(AtvHosLog log, long startMillis, long endMillis) {
        this.log = log;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    protected final Boolean doInBackground(Object... pParams) {
        return loadLog();
    }

    /**
     * Returns true once the day's records were loaded and processed, even if the weekly queries
     * return null; it returns false when the day query returns null or any exception is thrown.
     */
    private Boolean loadLog() {
        boolean result = false;
        try {
            List statusRecords = this.log.driver.getAllHosLogs(
                    this.startMillis, this.endMillis);
            if (statusRecords != null) {
                // Two views of the same records: the filterByStateZeroOrOne list feeds the miles
                // loop, and the filterByStateZero list feeds the duration loop.
                List<StatusRecord> onDutyStatusRecords = AtvHosLog.filterByStateZeroOrOne(statusRecords);
                List<StatusRecord> filteredStatusRecords = AtvHosLog.filterByStateZero(statusRecords);
                this.extraMiles = 0;
                // The record before the range seeds the first leg. If none exists, a status-0
                // record stands in, and code 0 matches no branch in either loop.
                StatusRecord prevStatus = this.log.driver.getHosStatusBefore(this.startMillis);
                if (prevStatus == null) {
                    prevStatus = new StatusRecord();
                    prevStatus.setStatusCode(0);
                }
                // Setting the seed's time to startMillis clips the first leg at the range start,
                // so time before the range is never counted.
                prevStatus.setStatusTime(DateTimeUtils.calendarFromMillisUtc(this.startMillis));
                for (int i = 0; i < onDutyStatusRecords.size(); i++) {
                    StatusRecord status = onDutyStatusRecords.get(i);
                    // The leg adds only when it starts in status 2 and both readings are positive
                    // and rising. For example, 120 then 135 adds 15, while a drop or a zero adds
                    // nothing.
                    if (prevStatus.getStatusCode() == 2
                            && status.getAccuracy() > prevStatus.getAccuracy()
                            && status.getAccuracy() > 0
                            && prevStatus.getAccuracy() > 0) {
                        this.extraMiles += status.getAccuracy() - prevStatus.getAccuracy();
                    }
                    // After the loop, prevStatus is the last record, or the seed if the list was
                    // empty, and the open-leg check below uses it.
                    prevStatus = status;
                }
                RuleEntry driverZone = DateTimeUtils.findZoneByIdOrDefault(
                        this.log.getApplicationContext(), this.log.driver.getCurrentRule().getResetHours());
                // Now in the driver's zone is shifted back so it compares directly with
                // startMillis and endMillis.
                Calendar currentLocalTimeCal = DateTimeUtils.applyZoneDstOffset(driverZone);
                Calendar currentLocalTimeShiftedCal = DateTimeUtils.shiftFromZoneTime(currentLocalTimeCal, driverZone);
                long currentLocalTimeMillis = currentLocalTimeShiftedCal.getTimeInMillis();
                // The current driving leg is still open when the range covers now
                if (this.startMillis <= currentLocalTimeMillis && this.endMillis >= currentLocalTimeMillis
                        && prevStatus.getStatusCode() == 2
                        && StatusMachine.getInstance(this.log.getApplicationContext()).getSpeed() > prevStatus.getAccuracy()
                        && prevStatus.getAccuracy() > 0) {
                    // Adds the live getSpeed value minus the last reading; for example, 250
                    // against 240 adds 10.
                    this.extraMiles += StatusMachine.getInstance(this.log.getApplicationContext()).getSpeed()
                            - prevStatus.getAccuracy();
                }

                this.offMillis = 0;
                this.drivingMillis = 0;
                this.onDutyMillis = 0;
                this.sleeperMillis = 0;
                // This seed comes from getHosStatusAt, whereas the miles loop used
                // getHosStatusBefore.
                prevStatus = this.log.driver.getHosStatusAt(this.startMillis);
                if (prevStatus == null) {
                    prevStatus = new StatusRecord();
                    prevStatus.setStatusCode(0);
                }
                prevStatus.setStatusTime(DateTimeUtils.calendarFromMillisUtc(this.startMillis));
                for (int i = 0; i < filteredStatusRecords.size(); i++) {
                    StatusRecord status = filteredStatusRecords.get(i);
                    if (prevStatus.getStatusCode() == 2) {
                        // Each leg adds the gap to the next record; a status-2 record at 08:00
                        // followed by one at 09:30 adds 5,400,000 to drivingMillis.
                        this.drivingMillis += status.getStatusTime().getTimeInMillis() - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 1) {
                        this.onDutyMillis += status.getStatusTime().getTimeInMillis() - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 3) {
                        this.offMillis += status.getStatusTime().getTimeInMillis() - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 4) {
                        this.sleeperMillis += status.getStatusTime().getTimeInMillis() - prevStatus.getStatusTime().getTimeInMillis();
                    }
                    prevStatus = status;
                }
                RuleEntry driverZone2 = DateTimeUtils.findZoneByIdOrDefault(
                        this.log.getApplicationContext(), this.log.driver.getCurrentRule().getResetHours());
                Calendar currentLocalTimeCal2 = DateTimeUtils.applyZoneDstOffset(driverZone2);
                Calendar currentLocalTimeShiftedCal2 = DateTimeUtils.shiftFromZoneTime(currentLocalTimeCal2, driverZone2);
                long currentLocalTimeMillis2 = currentLocalTimeShiftedCal2.getTimeInMillis();
                // The last leg ends at startMillis if the range lies after now, at endMillis if
                // the range is wholly past, and otherwise at now. Viewing yesterday therefore runs
                // the last leg to midnight, while today runs it to the present moment.
                if (this.startMillis > currentLocalTimeMillis2) {
                    if (prevStatus.getStatusCode() == 2) {
                        // With no records in the range, the seed's time equals startMillis, so
                        // this branch adds zero.
                        this.drivingMillis += this.startMillis - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 1) {
                        this.onDutyMillis += this.startMillis - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 3) {
                        this.offMillis += this.startMillis - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 4) {
                        this.sleeperMillis += this.startMillis - prevStatus.getStatusTime().getTimeInMillis();
                    }
                } else if (this.endMillis < currentLocalTimeMillis2) {
                    if (prevStatus.getStatusCode() == 2) {
                        this.drivingMillis += this.endMillis - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 1) {
                        this.onDutyMillis += this.endMillis - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 3) {
                        this.offMillis += this.endMillis - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 4) {
                        this.sleeperMillis += this.endMillis - prevStatus.getStatusTime().getTimeInMillis();
                    }
                } else {
                    if (prevStatus.getStatusCode() == 2) {
                        this.drivingMillis += currentLocalTimeMillis2 - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 1) {
                        this.onDutyMillis += currentLocalTimeMillis2 - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 3) {
                        this.offMillis += currentLocalTimeMillis2 - prevStatus.getStatusTime().getTimeInMillis();
                    } else if (prevStatus.getStatusCode() == 4) {
                        this.sleeperMillis += currentLocalTimeMillis2 - prevStatus.getStatusTime().getTimeInMillis();
                    }
                }

                // List rows use the transformed records, while the graph entries are built from
                // the on-duty transform for the same range. The rows reach the list's adapter in
                // onPostExecute.
                this.logRows = AtvHosLog.collapseStatusChanges(statusRecords);
                List<StatusRecord> statusRecords2 = AtvHosLog.copyStateZeroRecords(statusRecords);
                // The graph gets the activity and the same range bounds used for the totals.
                this.dayEntries = AtvHosLog.buildGraphSegments(this.log,
                        this.startMillis, this.endMillis, statusRecords2);

                // The weekly windows are anchored on the shared static selectedDate as read at
                // this point, not on startMillis.
                Calendar startCal = DateTimeUtils.setTimeOfDay((Calendar) AtvHosLog.selectedDate.clone(), 0, 0);
                // For a selected date of the 10th, the seven-day window starts on the 3rd at 00:00
                // and the six-day window on the 4th at 00:00; both windows end at endMillis.
                startCal.add(Calendar.DAY_OF_MONTH, -7);
                Calendar endCal = DateTimeUtils.setTimeOfDay((Calendar) AtvHosLog.selectedDate.clone(), 0, 0);
                endCal.add(Calendar.DAY_OF_MONTH, -6);
                RuleEntry driverZone3 = DateTimeUtils.findZoneByIdOrDefault(
                        this.log.getApplicationContext(), this.log.driver.getCurrentRule().getResetHours());
                this.sevenDaysAgoMillis = DateTimeUtils.shiftFromZoneTime(startCal, driverZone3).getTimeInMillis();
                this.sixDaysAgoMillis = DateTimeUtils.shiftFromZoneTime(endCal, driverZone3).getTimeInMillis();
                List statusRecords1 = this.log.driver.getAllHosLogs(this.sevenDaysAgoMillis, this.endMillis);
                List statusRecords2days = this.log.driver.getAllHosLogs(this.sixDaysAgoMillis, this.endMillis);
                // When either weekly query returns null, the two totals keep their initial zero
                // and the day results are still shown.
                if (statusRecords1 == null || statusRecords2days == null) {
                    result = true;
                } else {
                    List statusRecordslast7days = AtvHosLog.filterByStateZero(statusRecords1);
                    List statusRecordslast6days = AtvHosLog.filterByStateZero(statusRecords2days);
                    this.prevDayDutyMillis = 0;
                    this.weekDutyMillis = 0;
                    StatusRecord statusRecord = this.log.driver.getHosStatusAt(this.sevenDaysAgoMillis);
                    StatusRecord statusRecord2 = this.log.driver.getHosStatusAt(this.sixDaysAgoMillis);
                    RuleEntry driverZone4 = DateTimeUtils.findZoneByIdOrDefault(
                            this.log.getApplicationContext(), this.log.driver.getCurrentRule().getResetHours());
                    Calendar currentLocalTimeCal3 = DateTimeUtils.applyZoneDstOffset(driverZone4);
                    Calendar currentLocalTimeShiftedCal3 = DateTimeUtils.shiftFromZoneTime(currentLocalTimeCal3, driverZone4);
                    long currentLocalTimeMillis3 = currentLocalTimeShiftedCal3.getTimeInMillis();

                    // Sum status 2 and 3 durations; a cycle limit of 2040 or more restarts the sum
                    if (statusRecord == null) {
                        statusRecord = new StatusRecord();
                        statusRecord.setStatusCode(0);
                    }
                    // As with the day seed, the window-start record's time is moved to the window
                    // start, so earlier time is not counted.
                    statusRecord.setStatusTime(DateTimeUtils.calendarFromMillisUtc(this.sevenDaysAgoMillis));
                    for (int i = 0; i < statusRecordslast7days.size(); i++) {
                        StatusRecord status = (StatusRecord) statusRecordslast7days.get(i);
                        if (statusRecord.getStatusCode() == 2
                                || statusRecord.getStatusCode() == 3) {
                            // The reset test uses the record that opens the leg. A status-3 record
                            // with a cycle limit of 2040 after 10 hours of counted time drops the
                            // total to zero, and then its own leg is added.
                            if (statusRecord.getCycleLimit() >= 2040) {
                                this.weekDutyMillis = 0;
                            }
                            this.weekDutyMillis += status.getStatusTime().getTimeInMillis()
                                    - statusRecord.getStatusTime().getTimeInMillis();
                        }
                        statusRecord = status;
                    }
                    // The three cut-offs repeat the day logic with the window start in place of
                    // startMillis; unlike the other two branches, this first branch applies no
                    // cycle-limit reset.
                    if (this.sevenDaysAgoMillis > currentLocalTimeMillis3) {
                        if (statusRecord.getStatusCode() == 2
                                || statusRecord.getStatusCode() == 3) {
                            this.weekDutyMillis += this.sevenDaysAgoMillis
                                    - statusRecord.getStatusTime().getTimeInMillis();
                        }
                    } else if (this.endMillis < currentLocalTimeMillis3) {
                        if (statusRecord.getStatusCode() == 2
                                || statusRecord.getStatusCode() == 3) {
                            if (statusRecord.getCycleLimit() >= 2040) {
                                this.weekDutyMillis = 0;
                            }
                            this.weekDutyMillis += this.endMillis
                                    - statusRecord.getStatusTime().getTimeInMillis();
                        }
                    } else {
                        if (statusRecord.getStatusCode() == 2
                                || statusRecord.getStatusCode() == 3) {
                            if (statusRecord.getCycleLimit() >= 2040) {
                                this.weekDutyMillis = 0;
                            }
                            this.weekDutyMillis += currentLocalTimeMillis3
                                    - statusRecord.getStatusTime().getTimeInMillis();
                        }
                    }
                    // The six-day total repeats the seven-day steps on its own seed and list;
                    // here, all three cut-off branches apply the reset test.
                    if (statusRecord2 == null) {
                        statusRecord2 = new StatusRecord();
                        statusRecord2.setStatusCode(0);
                    }
                    statusRecord2.setStatusTime(DateTimeUtils.calendarFromMillisUtc(this.sixDaysAgoMillis));
                    for (int i = 0; i < statusRecordslast6days.size(); i++) {
                        StatusRecord status = (StatusRecord) statusRecordslast6days.get(i);
                        if (statusRecord2.getStatusCode() == 2
                                || statusRecord2.getStatusCode() == 3) {
                            if (statusRecord2.getCycleLimit() >= 2040) {
                                this.prevDayDutyMillis = 0;
                            }
                            this.prevDayDutyMillis += status.getStatusTime().getTimeInMillis()
                                    - statusRecord2.getStatusTime().getTimeInMillis();
                        }
                        statusRecord2 = status;
                    }
                    if (this.sixDaysAgoMillis > currentLocalTimeMillis3) {
                        if (statusRecord2.getStatusCode() == 2
                                || statusRecord2.getStatusCode() == 3) {
                            if (statusRecord2.getCycleLimit() >= 2040) {
                                this.prevDayDutyMillis = 0;
                            }
                            this.prevDayDutyMillis += this.sixDaysAgoMillis
                                    - statusRecord2.getStatusTime().getTimeInMillis();
                        }
                    } else if (this.endMillis < currentLocalTimeMillis3) {
                        if (statusRecord2.getStatusCode() == 2
                                || statusRecord2.getStatusCode() == 3) {
                            if (statusRecord2.getCycleLimit() >= 2040) {
                                this.prevDayDutyMillis = 0;
                            }
                            this.prevDayDutyMillis += this.endMillis
                                    - statusRecord2.getStatusTime().getTimeInMillis();
                        }
                    } else {
                        if (statusRecord2.getStatusCode() == 2
                                || statusRecord2.getStatusCode() == 3) {
                            if (statusRecord2.getCycleLimit() >= 2040) {
                                this.prevDayDutyMillis = 0;
                            }
                            this.prevDayDutyMillis += currentLocalTimeMillis3
                                    - statusRecord2.getStatusTime().getTimeInMillis();
                        }
                    }
                    // result is set true only here or in the null-list branch, so an exception
                    // part-way through leaves it false.
                    result = true;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            // Failures here are only logged; unlike the listeners, the task does not broadcast the
            // exception.
            AppLogger.getInstance(this.log.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Runs on the UI thread; when the result is false, the activity keeps its previous graph,
        // rows and totals.
        if (result) {
            this.log.graph.setSegments(this.dayEntries);
            this.log.graph.invalidate();
            // The list is replaced before notifyDataSetChanged so the adapter counts and binds the
            // new rows; LogItemClickListener also indexes this list.
            this.log.logs = this.logRows;
            this.log.adapter.notifyDataSetChanged();
            AtvHosLog.showTotals(this.log, this.offMillis,
                    this.drivingMillis, this.onDutyMillis, this.sleeperMillis, this.extraMiles,
                    this.prevDayDutyMillis, this.weekDutyMillis);
        }
    }

}
