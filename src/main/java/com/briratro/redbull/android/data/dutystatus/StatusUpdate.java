/*
 * Carries one status change as optional values that DutyStatus.applyUpdate and applyUpdateWithFile
 * apply to a DutyStatus. The boxed and String fields start as null, and a null there means that
 * field is left unchanged. The time is filled in at construction, and setTime can replace it.
 */
package com.briratro.redbull.android.data.dutystatus;

import android.content.Context;

import com.briratro.redbull.android.util.TimeSyncManager;

import java.util.Calendar;

/** Holds a single status change. */
public final class StatusUpdate {
    /**
     * When non-null, DutyStatus copies it into its status and also sets its end time to this
     * update's time.
     */
    private Integer statusCode = null;
    /**
     * When non-null, DutyStatus applies it to its odometer field.
     */
    private Integer subStatusCode = null;
    private int kind;
    private String location = null;
    private String vehicle = null;
    private Calendar time = null;
    private Float latitude = null;
    private Float longitude = null;
    private long id;

    /**
     * Starts time at TimeSyncManager's current time. An update built without setTime therefore
     * already has the timestamp DutyStatus uses as its end time when a status code is set.
     */
    public StatusUpdate(Context context) {
    	this.time = TimeSyncManager.getInstance(context).getCurrentTime();
    }

    public final long getId() {
        return this.id;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public final void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setTime(Calendar time) {
        this.time = time;
    }

    public final int getKind() {
        return this.kind;
    }

    public final void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    
    public final void setSubStatusCode(Integer subStatusCode) {
        this.subStatusCode = subStatusCode;
    }

    public final void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public final Integer getStatusCode() {
        return this.statusCode;
    }

    public final Integer getSubStatusCode() {
        return this.subStatusCode;
    }

    public final String getLocation() {
        return this.location;
    }

    public final String getVehicle() {
        return this.vehicle;
    }

    public final Calendar getTime() {
        return this.time;
    }

    public final Float getLatitude() {
        return this.latitude;
    }

    public final Float getLongitude() {
        return this.longitude;
    }
}
