/*
 * One timecard action: the user, the type code listed on TimecardActionCycle, the time, and
 * optionally a position and vehicles. The three-argument constructor builds the padding events and
 * leaves the start time and position null; the six-argument one copies a recorded event. Both of
 * these constructors set synced to false, and the vehicle ids are set only through setters.
 */
package com.briratro.redbull.android.data.timecard;

import java.util.Calendar;

public final class TimecardEvent {

	private Double latitude;

	private Double longitude;

	private Integer vehicleId;
	private Integer endVehicleId;

	/**
	 * Starts false from both value constructors; only setSynced changes it.
	 */
	private boolean synced;

	private int type;

	private Calendar time;

	/**
	 * Null for events built with the three-argument constructor.
	 */
	private Calendar startTime;

	private int userId;

	public TimecardEvent() {

	}

	public TimecardEvent(int userId, int type, Calendar time) {
		this.userId = userId;
		this.type = type;
		this.startTime = null;
		this.time = time;
		this.synced = false;
	}

	public TimecardEvent(int userId, int type, Calendar startTime,
			Calendar time, Double latitude, Double longitude) {
		this.userId = userId;
		this.type = type;
		this.startTime = startTime;
		this.time = time;
		this.synced = false;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Getter Methods **/

	public final int getType() {
		return type;
	}

	public final Calendar getStartTime() {
		return startTime;
	}

	public final boolean getSynced() {
		return synced;
	}

	public final Calendar getTime() {
		return time;
	}

	public final Double getLatitude() {
		return latitude;
	}

	public final Double getLongitude() {
		return longitude;
	}

	public final Integer getVehicleId() {
		return vehicleId;
	}

	public final Integer getEndVehicleId() {
		return endVehicleId;
	}

	public final int getUserId() {
		return userId;
	}

	/** Setters Methods **/

	public final void setUserId(int userId) {
		this.userId = userId;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public final void setTime(Calendar time) {
		this.time = time;
	}

	public final void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public final void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public final void setVehicleId(Integer vehicleId) {
		this.vehicleId = vehicleId;
	}

	public final void setEndVehicleId(Integer endVehicleId) {
		this.endVehicleId = endVehicleId;
	}

	public final void setSynced(boolean synced) {
		this.synced = synced;
	}

}
