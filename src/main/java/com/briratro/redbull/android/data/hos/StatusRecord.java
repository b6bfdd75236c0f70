package com.briratro.redbull.android.data.hos;

import com.briratro.redbull.android.util.DateTimeUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The Class StatusRecord.
 */
public final class StatusRecord implements Serializable {

    /** The driver id. */
    private String driverId;

    /** The note. */
    private String mRemark;

    /** The status time. */
    private Calendar statusTime;

    /** The latitude. */
    private float latitude;

    /** The longitude. */
    private float longitude;

    /** The vehicle id. */
    private String vehicleId;

    /** The location. */
    private String location;

    /** The status code. */
    private int statusCode;

    /** The end time. */
    private Calendar endTime;

    /** The drivingUsed. */
    private int driveTimeUsed;

    /**
     * Set by setDriveTimeRemaining; 0 until then.
     */
    private int driveTimeRemaining;

    /** The dutyUsed. */
    private int dutyTimeUsed;

    /** The cycleUsed. */
    private int cycleRemaining;

    /** The cycleDutyUsed. */
    private int cycleDutyUsed;

    /** The automated. */
    private int automated;

    /** The waitingTime. */
    private int waitingTime;

    /** The Average Speed  */
    private Float averageSpeed;


    /**
     * Kept apart from statusTime; neither is derived from the other in this class.
     */
    private long timestamp;

    /** The driving limit. */
    private int drivingLimit;

    /** The duty limit. */
    private int dutyLimit;

    /** The cycle limit. */
    private int cycleLimit;

    /** The rest break minutes. */
    private int restBreakMinutes;

    /** The event Count. */
    private Integer eventCount;

    /** The rest time. */
    private int restTime;

    /** The marker. */
    private Character marker;

    /** The label. */
    private String label;

    /** The driver name. */
    private String driverName;

    /** The truck. */
    private String truck;

    /** The trailer. */
    private String trailer;

    /** The defect found. */
    private boolean defectFound;

    /** The flagged. */
    private boolean flagged;

    /** The accuracy. */
    private float accuracy;

    /** The end location. */
    private String endLocation;

    /** The database key */
    private Long dbKey;

    /** The ruleSetId. */
    private Integer ruleSetId;

    /**
     * 0 until setRecordType is called.
     */
    private int recordType;

    /**
     * 0 until setBreakTimeUsed is called.
     */
    private int breakTimeUsed;

    /**
     * Primitive fields start at 0 or false and object fields at null; DailyDriveRule needs
     * statusTime set before it reads this record. The class is Serializable with no declared
     * serialVersionUID, so adding or removing fields stops older serialized records from loading.
     */
    public StatusRecord() {

    }

    /**
     * Gets the driving limit.
     *
     * @return the drivingLimit
     */
    public final int getDrivingLimit() {
        return drivingLimit;
    }

    /**
     * Gets the duty limit.
     *
     * @return the dutyLimit
     */
    public final int getDutyLimit() {
        return dutyLimit;
    }

    /**
     * Gets the cycle limit.
     *
     * @return the cycleLimit
     */
    public final int getCycleLimit() {
        return cycleLimit;
    }

    /**
     * Gets the rest break minutes.
     *
     * @return the restBreakMinutes
     */
    public final int getRestBreakMinutes() {
        return restBreakMinutes;
    }

    /**
     * Gets the event count.
     *
     * @return the event count
     */
    public final Integer getEventCount() {
        // Null until setEventCount is called.
        return eventCount;
    }

    /**
     * Gets the rest time.
     *
     * @return the restTime
     */
    public final int getRestTime() {
        return restTime;
    }

    /**
     * Gets the marker.
     *
     * @return the marker
     */
    public final Character getMarker() {
        // Null until setMarker is called.
        return marker;
    }

    /**
     * Gets the label.
     *
     * @return the label
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Gets the automated.
     *
     * @return the automated
     */
    public final int getAutomated() {
        return automated;
    }

    /**
     * Gets the average speed.
     *
     * @return the average speed
     */
    public final Float getAverageSpeed() {
        // Null until setAverageSpeed is called; unboxing the result then throws
        // NullPointerException.
        return averageSpeed;
    }

    /**
     * Gets the waiting time.
     *
     * @return the waitingTime
     */
    public final int getWaitingTime() {
        // In DailyDriveRule a value of 1 keeps a status-1 stretch out of the duty total; other
        // values do not.
        return waitingTime;
    }

    /**
     * Gets the timestamp.
     *
     * @return the timestamp
     */
    public final long getTimestamp() {
        // 0 until setTimestamp is called; it is not taken from statusTime.
        return timestamp;
    }

    /**
     * Sets the latitude.
     *
     * @param latitude2 the new latitude
     */
    public final void setLatitude(final float latitude2) {
        this.latitude = latitude2;
    }

    /**
     * Sets the record type.
     *
     * @param mRecordType the record type
     */
    public final void setRecordType(final int mRecordType) {
        this.recordType = mRecordType;
    }

    /**
     * Sets the timestamp.
     *
     * @param timestamp the new timestamp
     */
    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the marker.
     *
     * @param marker the marker to set
     */
    public final void setMarker(final Character marker) {
        this.marker = marker;
    }

    /**
     * Sets the average speed.
     *
     * @param averageSpeed the new average speed
     */
    public final void setAverageSpeed(final Float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    /**
     * Gets the ruleSetId.
     *
     * @return the ruleSetId
     */
    public final Integer getRuleSetId() {
        // Null until setRuleSetId is called.
        return ruleSetId;
    }

    /**
     * Sets the ruleSetId.
     *
     * @param ruleSetIdarg the new ruleSetId
     */
    public final void setRuleSetId(final Integer ruleSetIdarg) {
        this.ruleSetId = ruleSetIdarg;
    }

    /**
     * Gets the database key.
     *
     * @return the database key
     */
    public final Long getDbKey() {
        // Null until setDbKey is called.
        return dbKey;
    }

    /**
     * Sets the database key.
     *
     * @param dbkey the database key
     */
    public final void setDbKey(final Long dbkey) {
        this.dbKey = dbkey;
    }

    /**
     * Gets the driver id.
     * 
     * @return the driverId
     */
    public final String getDriverId() {
        return driverId;
    }

    /**
     * Sets the driver id.
     * 
     * @param driverId
     *            the driverId to set
     */
    public final void setDriverId(final String driverId) {
        this.driverId = driverId;
    }

    /**
     * Sets the status time.
     * 
     * @param statusTime
     *            the statusTime to set
     */
    public final void setStatusTime(final Calendar statusTime) {
        // Kept by reference; changing that Calendar later moves this record in DailyDriveRule's
        // time comparisons.
        this.statusTime = statusTime;
    }

    /**
     * Sets the flagged.
     *
     * @param flagged the flagged to set
     */
    public final void setFlagged(final boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Gets the record type.
     *
     * @return the recordType
     */
    public final int getRecordType() {
        return recordType;
    }

    /**
     * Sets the longitude.
     * 
     * @param longitude2
     *            the new longitude
     */
    public final void setLongitude(final float longitude2) {
        this.longitude = longitude2;
    }

    /**
     * Sets the status code.
     * 
     * @param statusCode
     *            the statusCode to set
     */
    public final void setStatusCode(final int statusCode) {
        // DailyDriveRule counts time only for codes 1 to 4: 2 adds to driving and duty, 3 to duty,
        // and 1 and 4 to duty under their own conditions. Any other code adds nothing.
        this.statusCode = statusCode;
    }

    /**
     * Sets the event count.
     * 
     * @param eventCount
     *            the event count to set
     */
    public final void setEventCount(final Integer eventCount) {
        this.eventCount = eventCount;
    }

    /**
     * Sets the location.
     * 
     * @param location
     *            the location to set
     */
    public final void setLocation(final String location) {
        this.location = location;
    }

    /**
     * Sets the end time.
     * 
     * @param endTime
     *            the endTime to set
     */
    public final void setEndTime(final Calendar endTime) {
        // Kept by reference; may stay null.
        this.endTime = endTime;
    }

    /**
     * Sets the defect found.
     * 
     * @param defectFound
     *            the defectFound to set
     */
    public final void setDefectFound(final boolean defectFound) {
        this.defectFound = defectFound;
    }

    /**
     * Sets the accuracy.
     * 
     * @param accuracy
     *            the accuracy to set
     */
    public final void setAccuracy(final float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Sets the break time used.
     *
     * @param mBreakTime2
     *            the break time to set
     */
    public final void setBreakTimeUsed(final int mBreakTime2) {
        // Stored as given; no unit or range is checked.
        this.breakTimeUsed = mBreakTime2;
    }

    /**
     * Sets the end location.
     *
     * @param endLocation the end location to set
     */
    public final void setEndLocation(final String endLocation) {
        this.endLocation = endLocation;
    }

    /**
     * Gets the status time.
     * 
     * @return the statusTime
     */
    public final Calendar getStatusTime() {
        // Returns the stored instance; DailyDriveRule compares its getTimeInMillis to recognise
        // the same cycle start.
        return statusTime;
    }

    /**
     * Sets the drive time used.
     * 
     * @param driveTimeUsed
     *            the drivingUsed to set
     */
    public final void setDriveTimeUsed(final int driveTimeUsed) {
        this.driveTimeUsed = driveTimeUsed;
    }

    /**
     * Sets the vehicle id.
     * 
     * @param vehicleId2
     *            the new vehicle id
     */
    public final void setVehicleId(final String vehicleId2) {
        this.vehicleId = vehicleId2;
    }

    /**
     * Gets the end time.
     * 
     * @return the endTime
     */
    public final Calendar getEndTime() {
        // Null unless setEndTime was called.
        return endTime;
    }

    /**
     * Sets the driving left.
     * 
     * @param val
     *            the new driving left
     */
    public final void setDriveTimeRemaining(final int val) {
        // Stored as given; no link to drivingLimit or driveTimeUsed is kept.
        this.driveTimeRemaining = val;
    }

    /**
     * Sets the driver name.
     * 
     * @param driverName2
     *            the new driver name
     */
    public final void setDriverName(final String driverName2) {
        this.driverName = driverName2;
    }

    /**
     * Gets the status code.
     * 
     * @return the statusCode
     */
    public final int getStatusCode() {
        // 0 for a record whose code was never set; DailyDriveRule treats that like any code
        // outside 1 to 4.
        return statusCode;
    }

    /**
     * Sets the duty time used.
     * 
     * @param dutyTimeUsed
     *            the dutyUsed to set
     */
    public final void setDutyTimeUsed(final int dutyTimeUsed) {
        this.dutyTimeUsed = dutyTimeUsed;
    }

    /**
     * Sets the truck.
     * 
     * @param truck2
     *            the new truck
     */
    public final void setTruck(final String truck2) {
        this.truck = truck2;
    }

    /**
     * Sets the cycle time.
     * 
     * @param cycleTime
     *            the cycleUsed to set
     */
    public final void setCycleRemaining(final int cycleTime) {
        // The value goes into cycleRemaining, not cycleDutyUsed.
        this.cycleRemaining = cycleTime;
    }

    /**
     * Sets the trailer.
     * 
     * @param trailer2
     *            the new trailer
     */
    public final void setTrailer(final String trailer2) {
        this.trailer = trailer2;
    }

    /**
     * Checks if is flagged.
     *
     * @return the flagged
     */
    public final boolean isFlagged() {
        // False until setFlagged(true) is called.
        return flagged;
    }

    /**
     * Gets the location.
     * 
     * @return the location
     */
    public final String getLocation() {
        return location;
    }

    /**
     * Sets the cycle duty used.
     * 
     * @param cycleDutyUsed
     *            the cycleDutyUsed to set
     */
    public final void setCycleDutyUsed(final int cycleDutyUsed) {
        // Independent of cycleRemaining; setting one does not update the other.
        this.cycleDutyUsed = cycleDutyUsed;
    }

    /**
     * Sets the note.
     * 
     * @param note
     *            the new note
     */
    public final void setNote(final String note) {
        // Stored in mRemark and returned by getNote.
        this.mRemark = note;
    }

    /**
     * Null until setEndLocation is called.
     */
    public final String getEndLocation() {
        return endLocation;
    }

    /**
     * Sets the driving limit.
     * 
     * @param drivingLimit
     *            the drivingLimit to set
     */
    public final void setDrivingLimit(final int drivingLimit) {
        // Stored as given; no check is made against driveTimeUsed.
        this.drivingLimit = drivingLimit;
    }

    /**
     * Sets the label.
     * 
     * @param label
     *            the label to set
     */
    public final void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Gets the latitude.
     * 
     * @return the latitude
     */
    public final float getLatitude() {
        return latitude;
    }

    /**
     * Sets the duty limit.
     * 
     * @param dutyLimit
     *            the dutyLimit to set
     */
    public final void setDutyLimit(final int dutyLimit) {
        this.dutyLimit = dutyLimit;
    }

    /**
     * Gets the longitude.
     * 
     * @return the longitude
     */
    public final float getLongitude() {
        return longitude;
    }

    /**
     * Sets the cycle limit.
     * 
     * @param cycleLimit
     *            the cycleLimit to set
     */
    public final void setCycleLimit(final int cycleLimit) {
        this.cycleLimit = cycleLimit;
    }

    /**
     * Gets the vehicle id.
     * 
     * @return the vehicleId
     */
    public final String getVehicleId() {
        return vehicleId;
    }

    /**
     * Sets the rest break minutes.
     * 
     * @param restBreakMinutes
     *            the restBreakMinutes to set
     */
    public final void setRestBreakMinutes(final int restBreakMinutes) {
        this.restBreakMinutes = restBreakMinutes;
    }

    /**
     * Gets the accuracy.
     * 
     * @return the accuracy
     */
    public final float getAccuracy() {
        return accuracy;
    }

    /**
     * Sets the rest time.
     * 
     * @param restTime
     *            the restTime to set
     */
    public final void setRestTime(final int restTime) {
        // Stored as given; this class fixes no unit for it.
        this.restTime = restTime;
    }

    /**
     * Gets the driver name.
     * 
     * @return the driverName
     */
    public final String getDriverName() {
        return driverName;
    }

    /**
     * Sets the automated.
     * 
     * @param automated
     *            the automated to set
     */
    public final void setAutomated(final int automated) {
        this.automated = automated;
    }

    /**
     * Gets the truck.
     * 
     * @return the truck
     */
    public final String getTruck() {
        return truck;
    }

    /**
     * Sets the waiting time.
     * 
     * @param waitingTime
     *            the waitingTime to set
     */
    public final void setWaitingTime(final int waitingTime) {
        // Only the value 1 changes how DailyDriveRule counts status 1.
        this.waitingTime = waitingTime;
    }

    /**
     * Checks if is defect found.
     * 
     * @return the defectFound
     */
    public final boolean isDefectFound() {
        return defectFound;
    }

    /**
     * Gets the trailer.
     * 
     * @return the trailer
     */
    public final String getTrailer() {
        return trailer;
    }

    /**
     * Gets the note.
     *
     * @return the note
     */
    public final String getNote() {
        return mRemark;
    }

    /**
     * Get BreakTime used.
     * @return the break time used
     */
    public final int getBreakTimeUsed() {
        return this.breakTimeUsed;
    }

    /**
     * Gets the drive time used.
     * 
     * @return the drivingUsed
     */
    public final int getDriveTimeUsed() {
        return this.driveTimeUsed;
    }

    /**
     * Returns the value from setDriveTimeRemaining, or 0.
     */
    public final int getDriveTimeRemaining() {
        return this.driveTimeRemaining;
    }

    /**
     * Gets the duty time used.
     * 
     * @return the duty dutyUsed
     */
    public final int getDutyTimeUsed() {
        return this.dutyTimeUsed;
    }

    /**
     * Gets the cycle remaining.
     * 
     * @return the cycleUsed
     */
    public final int getCycleRemaining() {
        return this.cycleRemaining;
    }

    /**
     * Gets the cycle duty used.
     * 
     * @return the cycle duty used
     */
    public final int getCycleDutyUsed() {
        return this.cycleDutyUsed;
    }

    @Override
    public final String toString() {
        // Limits, location, names and the other fields are left out of this text.
        return String.format(
            "StatusCode: %d, StatusTime: %s, DriveTimeUsed: %d, DutyTimeUsed: %d, CycleDutyUsed: %d, AutoMated: %d, WaitingTime: %d",
            this.statusCode,
            DateTimeUtils.formatIsoTimestamp(this.statusTime),
            this.driveTimeUsed,
            this.dutyTimeUsed,
            this.cycleDutyUsed,
            this.automated,
            this.waitingTime);
    }
}
