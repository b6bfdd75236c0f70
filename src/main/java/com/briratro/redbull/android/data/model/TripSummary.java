package com.briratro.redbull.android.data.model;

/**
 * The Class TripSummary.
 */
public final class TripSummary {

    /** The driver name. */
    private String driverName;

    /** The vehicle name. */
    private String vehicleName;

    /** The location. */
    private String location;

    /** The distance. */
    private int distance;

    /** The duration. */
    private int duration;

    /**
     * Gets the driver name.
     *
     * @return the driver name
     */
    public final String getDriverName() {
        // Null until setDriverName is called.
        return driverName;
    }

    /**
     * Sets the driver name.
     *
     * @param driverName the driverName to set
     */
    public final void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
     * Gets the vehicle name.
     *
     * @return the vehicle name
     */
    public final String getVehicleName() {
        // Null until setVehicleName is called.
        return vehicleName;
    }

    /**
     * Sets the vehicle name.
     *
     * @param vehicleName the vehicleName to set
     */
    public final void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    /**
     * Gets the location.
     *
     * @return the location
     */
    public final String getLocation() {
        // Null until setLocation is called.
        return location;
    }

    /**
     * Sets the location.
     *
     * @param location the location to set
     */
    public final void setLocation(String location) {
        this.location = location;
    }

    /**
     * Gets the distance.
     *
     * @return the distance
     */
    public final int getDistance() {
        // Plain int, 0 until set; this class fixes no unit for it.
        return distance;
    }

    /**
     * Sets the distance.
     *
     * @param distance the distance to set
     */
    public final void setDistance(int distance) {
        // Any int is accepted, including negative values.
        this.distance = distance;
    }

    /**
     * Gets the duration.
     *
     * @return the duration
     */
    public final int getDuration() {
        // Plain int, 0 until set; this class fixes no unit for it.
        return duration;
    }

    /**
     * Sets the duration.
     *
     * @param duration the duration to set
     */
    public final void setDuration(int duration) {
        // Any int is accepted, including negative values.
        this.duration = duration;
    }
}
