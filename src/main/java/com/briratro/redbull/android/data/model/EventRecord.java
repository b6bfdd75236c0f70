package com.briratro.redbull.android.data.model;

import java.util.Calendar;

/**
 * The Class EventRecord.
 */
public final class EventRecord {

	/** The latitude. */
	private Float latitude;

	/** The longitude. */
	private Float longitude;

	/** The address. */
	private String address;

	/** The notes. */
	private String notes;

	/** The source. */
	private String source;

	/** The event time. */
	private Calendar eventTime;

	/** The event type. */
	private String eventType;

	/** The vehicle id. */
	private String vehicleId;

	/** The driver id. */
	private String driverId;

	/** The odometer. */
	private Double odometer;

	/** The ECM state. */
	private String ecmState;

	/** The truck number. */
	private String truckNumber;

	/** The event code. */
	private int eventCode;

	/**
	 * Gets the event time.
	 * 
	 * @return the eventTime
	 */
	public final Calendar getEventTime() {
		// Returns the stored Calendar itself, so changes made through the result alter this
		// record.
		return eventTime;
	}

	/**
	 * Sets the event code.
	 * 
	 * @param eventCode
	 *            the eventCode to set
	 */
	public final void setEventCode(final int eventCode) {
		// Plain int, so an event whose code was never set holds 0.
		this.eventCode = eventCode;
	}
	
	/**
	 * Sets the odometer.
	 * 
	 * @param odometer2
	 *            the new odometer
	 */
	public final void setOdometer(final Double odometer2) {
		// Null is kept as given; getOdometer then returns null.
		this.odometer = odometer2;
	}

	/**
	 * Sets the latitude.
	 * 
	 * @param latitude
	 *            the latitude to set
	 */
	public final void setLatitude(final Float latitude) {
		// No range check is made; null is kept as given.
		this.latitude = latitude;
	}

	/**
	 * Sets the address.
	 * 
	 * @param address
	 *            the address to set
	 */
	public final void setAddress(final String address) {
		this.address = address;
	}

	/**
	 * Sets the event time.
	 * 
	 * @param eventTime
	 *            the eventTime to set
	 */
	public final void setEventTime(final Calendar eventTime) {
		// Keeps the caller's Calendar by reference; later changes to it show up here.
		this.eventTime = eventTime;
	}

	/**
	 * Gets the odometer.
	 * 
	 * @return the odometer
	 */
	public final Double getOdometer() {
		return odometer;
	}

	/**
	 * Sets the longitude.
	 * 
	 * @param longitude
	 *            the longitude to set
	 */
	public final void setLongitude(final Float longitude) {
		this.longitude = longitude;
	}

	/**
	 * Sets the event type.
	 * 
	 * @param eventType
	 *            the eventType to set
	 */
	public final void setEventType(final String eventType) {
		// Any string is accepted; no check is made against a fixed set of types.
		this.eventType = eventType;
	}

	/**
	 * Gets the event type.
	 * 
	 * @return the eventType
	 */
	public final String getEventType() {
		return this.eventType;
	}

	/**
	 * Sets the ECM state.
	 * 
	 * @param ecmState
	 *            the new ECM state
	 */
	public final void setEcmState(final String ecmState) {
		// Stored as given; no check is made against the ECM codes in VehicleStatus.
		this.ecmState = ecmState;
	}

	/**
	 * Gets the ecm state.
	 * 
	 * @return the ecmState
	 */
	public final String getEcmState() {
		return ecmState;
	}

	/**
	 * Sets the vehicle id.
	 * 
	 * @param vehicleId
	 *            the new vehicle id
	 */
	public final void setVehicleId(final String vehicleId) {
		this.vehicleId = vehicleId;
	}

	/**
	 * Gets the latitude.
	 * 
	 * @return the latitude
	 */
	public final Float getLatitude() {
		// Null until setLatitude is called, because the field is a boxed Float.
		return latitude;
	}

	/**
	 * Sets the driver id.
	 * 
	 * @param driverId
	 *            the new driver id
	 */
	public final void setDriverId(final String driverId) {
		this.driverId = driverId;
	}

	/**
	 * Gets the longitude.
	 * 
	 * @return the longitude
	 */
	public final Float getLongitude() {
		// Null until setLongitude is called.
		return longitude;
	}

	/**
	 * Sets the truck number.
	 * 
	 * @param truckNumber
	 *            the new truck number
	 */
	public final void setTruckNumber(final String truckNumber) {
		this.truckNumber = truckNumber;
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
	 * Sets the notes.
	 * 
	 * @param notes
	 *            the new notes
	 */
	public final void setNotes(final String notes) {
		this.notes = notes;
	}

	/**
	 * Gets the truck number.
	 * 
	 * @return the truckNumber
	 */
	public final String getTruckNumber() {
		return this.truckNumber;
	}

	/**
	 * Sets the source.
	 * 
	 * @param source
	 *            the source to set
	 */
	public final void setSource(final String source) {
		this.source = source;
	}

	/**
	 * Gets the notes.
	 * 
	 * @return the notes
	 */
	public final String getNotes() {
		return this.notes;
	}

	/**
	 * Gets the source.
	 * 
	 * @return the source
	 */
	public final String getSource() {
		// Null until setSource is called.
		return source;
	}

}
