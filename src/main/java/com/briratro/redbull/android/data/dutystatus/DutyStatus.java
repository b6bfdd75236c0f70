/*
 * Holds one duty-status log entry in memory as an integer status code plus driver, vehicle,
 * location, time and reading fields. The boolean checks and getRelatedStatusIds sort the status
 * code into fixed groups. applyUpdate and applyUpdateWithFile first pass a StatusUpdate to
 * RedbullDao.saveTimeZone. Only when that returns true do they start the background jobs and copy
 * the update's non-null values into this object. mergeFrom pulls identity fields from another
 * instance and reports whether any differed, while copyTo overwrites another instance with this
 * one's fields by reference.
 */
package com.briratro.redbull.android.data.dutystatus;

import android.content.Context;

import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.model.TripSummary;
import com.briratro.redbull.android.service.SvcFile;
import com.briratro.redbull.android.service.SvcSyncJobData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * POJO to hold the current status information.
 */
public final class DutyStatus {
    private long logId;
    private String deviceId;
    private String driverName; 
    private int ruleSetId;
    private int sequence;
    /**
     * Compared by instant in mergeFrom, so a different time zone alone does not count as a change;
     * copyTo hands the same Calendar object to the target.
     */
    private Calendar startTime;
    /**
     * Overwritten from the other instance on every mergeFrom call, yet a differing value does not
     * by itself make mergeFrom return true.
     */
    private long serverTime;

    /**
     * The is... checks and getRelatedStatusIds depend only on this value, and applyUpdate replaces
     * it together with endTime.
     */
    private int status;
    private String location;
    private String remark;
    /**
     * Besides setOdometer, applyUpdate and applyUpdateWithFile write the update's sub-status code
     * into this field when it is non-null.
     */
    private int odometer;
    private String vehicleNumber;
    private int speed;
    private int flags;
    private Float latitude;
    private Float longitude;
    private String source;
    private String comment;

    private String trailerNumber;
    /**
     * applyUpdate and applyUpdateWithFile store the update's vehicle value in this field when it
     * is non-null.
     */
    private String endLocation;

    private Calendar endTime;

    /**
     * Left out of copyTo, so a copy target keeps its own vehicle name.
     */
    private String vehicleName;

    private String driverNote;

    private int engineHours;

    private int distance;

    /** True for status codes 1, 2 and 3. */
    public final boolean isOnDutyOrDriving() {

        return this.status == 1 ||
               this.status == 2 ||
               this.status == 3;
    }

    /** True for status codes 7 and 8. */
    public final boolean isSleeperOrSplit() {
        return this.status == 7 || 
               this.status == 8;
    }

    /** True for status codes 1 to 6. */
    public final boolean isWithinDriveCycle() {
        // Matches exactly when isOnDutyOrDriving or isInBreakOrRest does, since codes 1 to 3 and 3
        // to 6 together cover 1 to 6.
        return this.status == 1 || this.status ==
               2 || 
               this.status == 3 || 
               this.status == 4 || 
               this.status == 5 ||
               this.status == 6;
    }

    /** True for status codes 3 to 6. */
    public final boolean isInBreakOrRest() {
        // Code 3 is also matched by isOnDutyOrDriving, so a status of 3 makes both checks true;
        // codes 4 to 6 are the ones isRestStatus matches.
        return this.status == 3 ||
               this.status == 4 ||
               this.status == 5 ||
               this.status == 6;
    }

    /** True for status codes 4, 5 and 6. */
    public final boolean isRestStatus() {
        return this.status == 4 ||
               this.status == 5 ||
               this.status == 6;
    }

    /**
     * Returns a list of status code integers related to the current status.
     */
    public final List getRelatedStatusIds() {
        // A new raw list of boxed Integers is built on each call, so changing it does not affect
        // later calls.
        List ids = new ArrayList();

        // Codes outside 1 to 6 match no case and return an empty list. For 4, 5 and 6 the list
        // holds the other two codes of 4 to 6, then 7 and 10; for example, status 5 gives [4, 6,
        // 7, 10].
        switch (this.status) {

            // Codes 1 and 2 share this branch and both give [3, 10].
            case 1:
            case 2:
            {
                ids.add(Integer.valueOf(3));
                ids.add(Integer.valueOf(10));
                break;
            }

            // Code 3 lists all of 4 to 6 and then 10, but not 7.
            case 3:
                ids.add(Integer.valueOf(4));
                ids.add(Integer.valueOf(5));
                ids.add(Integer.valueOf(6));
                ids.add(Integer.valueOf(10));
                break;

            case 4:
                ids.add(Integer.valueOf(5));
                ids.add(Integer.valueOf(6));
                ids.add(Integer.valueOf(7));
                ids.add(Integer.valueOf(10));
                break;

            case 5:
                ids.add(Integer.valueOf(4));
                ids.add(Integer.valueOf(6));
                ids.add(Integer.valueOf(7));
                ids.add(Integer.valueOf(10));
                break;

            case 6:
                ids.add(Integer.valueOf(4));
                ids.add(Integer.valueOf(5));
                ids.add(Integer.valueOf(7));
                ids.add(Integer.valueOf(10));
                break;
        }
        return ids;
    }

    /** Primary key */
    public final long getLogId() {
        return this.logId;
    }

    public final void setLogId(long logId) {
        this.logId = logId;
    }

    public final void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public final void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public final void setDriverName(String dn) {
        this.driverName = dn;
    }

    public final void setRuleSetId(int id) {
        this.ruleSetId = id;
    }

    /**
     * Returns the result of saveTimeZone. When it is false, nothing else runs: no sync job starts
     * and no field changes.
     */
    public final boolean applyUpdate(Context context, StatusUpdate update) {
        // Don't change in-memory status if DB is failing
        boolean ok = RedbullDao.getInstance(context).saveTimeZone(update);

        if (ok) {

            // The sync job is started before any field changes and receives the whole update
            // object.
            SvcSyncJobData.start(context, update);

            // A null value in the update means keep the current value. endTime moves to the
            // update's time only when a status code is present, so an update carrying only a
            // location leaves both status and endTime unchanged.
            if (update.getStatusCode() != null) {
                this.status = update.getStatusCode();
                this.endTime = update.getTime();
            }

            if (update.getSubStatusCode() != null) {
                this.odometer = update.getSubStatusCode();
            }

            if (update.getLocation() != null) {
                this.location = update.getLocation();
            }

            if (update.getVehicle() != null) {
                this.endLocation = update.getVehicle();
            }
        }
        return ok;
    }

    /**
     * Follows the same steps as applyUpdate, but also starts SvcFile for the trip, after the sync
     * job and before the fields change. The trip is used only when saveTimeZone returns true.
     */
    public final boolean applyUpdateWithFile(Context context, StatusUpdate update, TripSummary trip) {
        // Don't change in-memory status if DB is failing
        boolean ok = RedbullDao.getInstance(context).saveTimeZone(update);

        if (ok) {

            SvcSyncJobData.start(context, update);

            SvcFile.start(context, trip);

            if (update.getStatusCode() !=
                null) {
                this.status = update.getStatusCode();
                this.endTime = update.getTime();
            }

            if (update.getSubStatusCode() != null) {
                this.odometer = update.getSubStatusCode();
            }

            if (update.getLocation() != null) {
                this.location = update.getLocation();
            }

            if (update.getVehicle() != null) {
                this.endLocation = update.getVehicle();
            }
        }
        return ok;
    }

    /**
     * Updates field values with the same field values from another instance and returns true if any changes.<br>
     * Status columns are ignored
     */
    public final boolean mergeFrom(DutyStatus other) {

        // this.driverName and both startTime values are dereferenced, so they must be non-null.
        // other.driverName may be null; since equals(null) is false, null is then copied and
        // counts as a change.
        boolean changed = false;

        if (!this.driverName.equals(other.driverName)) {
            this.driverName = other.driverName;
            changed = true;
        }

        if (this.ruleSetId != other.ruleSetId) {
            this.ruleSetId = other.ruleSetId;
            changed = true;
        }

        if (this.sequence != other.sequence) {
            this.sequence = other.sequence;
            changed = true;
        }

        // When the instants differ, the other instance's Calendar object itself is taken, so both
        // instances then share it.
        if (this.startTime.getTimeInMillis() != other.startTime.getTimeInMillis()) {
            this.startTime = other.startTime;
            changed = true;
        }

        if (this.flags != other.flags) {
            this.flags = other.flags;
            changed = true;
        }
        // Copied on every call without affecting the return value.
        this.serverTime = other.serverTime;
        return changed;
    }

    public final String getDriverName() {
        return this.driverName;
    }

    public final void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public final void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** Copies all fields except the log ID and the vehicle name. */
    public final void copyTo(DutyStatus other) {

        // Plain field assignment, so the Calendar and Float objects are shared between the two
        // instances afterwards.
        other.driverName = this.driverName;
        other.ruleSetId = this.ruleSetId;
        other.sequence = this.sequence;
        other.startTime = this.startTime;
        other.location = this.location;
        other.status = this.status;
        other.serverTime = this.serverTime;
        other.flags = this.flags;
        other.odometer = this.odometer;
        other.endLocation = this.endLocation;
        other.source = this.source;
        other.comment = this.comment;
        other.latitude = this.latitude;
        other.longitude = this.longitude;
        other.driverNote = this.driverNote;
        other.vehicleNumber = this.vehicleNumber;
        other.deviceId = this.deviceId;
        other.trailerNumber = this.trailerNumber;
        other.distance = this.distance;
        other.engineHours = this.engineHours;
        other.speed = this.speed;
        other.endTime = this.endTime;
        other.remark = this.remark;
    }

    public final int getRuleSetId() {
        return this.ruleSetId;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public final Calendar getStartTime() {
        return this.startTime;
    }

    public final void setOdometer(int odometer) {
        this.odometer = odometer;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final String getLocation() {
        return this.location;
    }

    public final void setDistance(int distance) {
        this.distance = distance;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setEngineHours(int engineHours) {
        this.engineHours = engineHours;
    }

    public final void setDriverNote(String driverNote) {
        this.driverNote = driverNote;
    }

    public final long getServerTime() {
        return this.serverTime;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setDeviceId(String id) {
        this.deviceId = id;
    }

    public final int getOdometer() {
        return this.odometer;
    }

    public final void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public final String getVehicleName() {
        return this.vehicleName;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getEndLocation() {
        return this.endLocation;
    }

    public final String getSource() {
        return this.source;
    }

    public final String getComment() {
        return this.comment;
    }

    public final Float getLatitude() {
        return this.latitude;
    }

    public final Float getLongitude() {
        return this.longitude;
    }

    public final String getDriverNote() {
        return this.driverNote;
    }

    public final String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getTrailerNumber() {
        return this.trailerNumber;
    }

    public final int getDistance() {
        return this.distance;
    }

    public final int getEngineHours() {
        return this.engineHours;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final Calendar getEndTime() {
        return this.endTime;
    }

    public final String getRemark() {
        return this.remark;
    }
}
