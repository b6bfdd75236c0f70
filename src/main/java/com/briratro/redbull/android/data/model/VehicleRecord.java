package com.briratro.redbull.android.data.model;

/**
 * The Class VehicleRecord.
 */
public final class VehicleRecord {
	
	/** The make. */
	private String make;

	/** The model. */
	private String model;

	/** The vin. */
	private String vin;

	/** The plate. */
	private String plate;

	/** The capacity. */
	private int capacity;

	/** The region. */
	private String region;

	/** The start odometer. */
	private Double startOdometer;

	/** The end odometer. */
	private Double endOdometer;

	/** The description. */
	private String description;

	/**
	 * Gets the vin.
	 * 
	 * @return the vin
	 */
	public final String getVin() {
		// Null until setVin is called; no format check is made on it.
		return vin;
	}

	/**
	 * Sets the start odometer.
	 * 
	 * @param startOdometer
	 *            the startOdometer to set
	 */
	public final void setStartOdometer(final Double startOdometer) {
		// No check ties the start reading to the end reading; either may be null.
		this.startOdometer = startOdometer;
	}

	/**
	 * Sets the vin.
	 * 
	 * @param vin
	 *            the vin to set
	 */
	public final void setVin(final String vin) {
		// The value is not trimmed or validated.
		this.vin = vin;
	}

	/**
	 * Sets the capacity.
	 * 
	 * @param capacity
	 *            the capacity to set
	 */
	public final void setCapacity(final int capacity) {
		// Plain int, so a record never given a capacity reports 0.
		this.capacity = capacity;
	}

	/**
	 * Gets the make.
	 * 
	 * @return the make
	 */
	public final String getMake() {
		return make;
	}

	/**
	 * Sets the end odometer.
	 * 
	 * @param endOdometer
	 *            the endOdometer to set
	 */
	public final void setEndOdometer(final Double endOdometer) {
		// Stored as given; it may be lower than the start reading, or null.
		this.endOdometer = endOdometer;
	}

	/**
	 * Sets the make.
	 * 
	 * @param make
	 *            the make to set
	 */
	public final void setMake(final String make) {
		this.make = make;
	}

	/**
	 * Gets the model.
	 * 
	 * @return the model
	 */
	public final String getModel() {
		return model;
	}

	/**
	 * Sets the model.
	 * 
	 * @param model
	 *            the model to set
	 */
	public final void setModel(final String model) {
		this.model = model;
	}

	/**
	 * Gets the plate.
	 * 
	 * @return the plate
	 */
	public final String getPlate() {
		return plate;
	}

	/**
	 * Sets the plate.
	 * 
	 * @param plate
	 *            the plate to set
	 */
	public final void setPlate(final String plate) {
		this.plate = plate;
	}

	/**
	 * Gets the region.
	 * 
	 * @return the region
	 */
	public final String getRegion() {
		return region;
	}

	/**
	 * Sets the region.
	 * 
	 * @param region
	 *            the region to set
	 */
	public final void setRegion(final String region) {
		this.region = region;
	}

	/**
	 * Gets the start odometer.
	 * 
	 * @return the startOdometer
	 */
	public final Double getStartOdometer() {
		// Null when no start reading was set.
		return this.startOdometer;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            the description to set
	 */
	public final void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Gets the end odometer.
	 * 
	 * @return the endOdometer
	 */
	public final Double getEndOdometer() {
		// Null when no end reading was set.
		return this.endOdometer;
	}

	/**
	 * Gets the capacity.
	 * 
	 * @return the capacity
	 */
	public final int getCapacity() {
		// 0 when setCapacity was never called.
		return this.capacity;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public final String getDescription() {
		return this.description;
	}

}
