package com.briratro.redbull.android.data.hos;

/** Tracks the current state of the vehicle's ignition, ECM data, and telematics input. */
public final class VehicleStatus {

    /** Vehicle state 0. */
    public static int STATE_OFF = 0;

    /** Vehicle state 1. */
    public static int STATE_ON = 1;

    /** Vehicle state 2. */
    public static int STATE_DRIVING = 2;

    /** Vehicle state 3, the initial state. */
    public static int STATE_PARKED = 3;

    /** ECM state code "0". */
    public static String ECM_CODE_ZERO = "0";

    /** ECM state code "1", the initial state. */
    public static String ECM_CODE_ONE = "1";

    /** ECM state code "2". */
    public static String ECM_CODE_TWO = "2";

    /** ECM state code "3". */
    public static String ECM_CODE_THREE = "3";

    /** ECM state code "4". */
    public static String ECM_CODE_FOUR = "4";

    /** Indicates ECM is functioning normally. */
    public static String ECM_GOOD = "GOOD";

    /** ECM status "OPEN". */
    public static String ECM_OPEN = "OPEN";

    /** ECM status "BAD", the initial status. */
    public static String ECM_BAD = "BAD";

    /** Whether the ignition is currently on. */
    private boolean ignitionOn;

    /** The current vehicle state (one of STATE_* constants). */
    private int vehicleState;

    /** The ECM odometer reading. */
    private float ecmOdometer;

    /** Current GPS latitude. */
    private float latitude;

    /** Current GPS longitude. */
    private float longitude;

    /** The current ECM status string. */
    private String ecmStatus;

    /** The current ECM diagnostic state code. */
    private String ecmState;

    /** The locally derived odometer value. */
    private float derivedOdometer;

    /** The current speed. */
    private float speed;

    /**
     * Instantiates a new vehicle status.
     */
    public VehicleStatus() {
        // Initial state: ignition on, parked, ECM status BAD with code "1"; speed is not set and
        // starts at 0.
        ignitionOn = true;
        vehicleState = STATE_PARKED;
        ecmOdometer = 0;
        latitude = 0;
        longitude = 0;
        // isEcmGood stays false until setEcmStatus receives "GOOD".
        ecmStatus = ECM_BAD;
        ecmState = ECM_CODE_ONE;
        derivedOdometer = 0;
    }

    /**
     * Sets the latitude.
     *
     * @param latitude the latitude to set
     */
    public final void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    /**
     * Sets the vehicle state.
     *
     * @param vehicleState the vehicleState to set
     */
    public final void setVehicleState(int vehicleState) {
        // Any int is accepted; no check is made against the STATE_* values.
        this.vehicleState = vehicleState;
    }

    /**
     * Sets the ecm odometer.
     *
     * @param ecmOdometer the new ecm odometer
     */
    public final void setEcmOdometer(Float ecmOdometer) {
        // The boxed argument is unboxed into a float, so passing null throws NullPointerException.
        this.ecmOdometer = ecmOdometer;
    }

    /**
     * Sets the ecm status.
     *
     * @param ecmStatus the ecmStatus to set
     */
    public final void setEcmStatus(String ecmStatus) {
        // Must not be null: isEcmGood calls equals on this field.
        this.ecmStatus = ecmStatus;
    }

    /**
     * Sets whether the ignition is on.
     *
     * @param isIgnitionOn whether the ignition is on
     */
    public final void setIgnitionOn(boolean isIgnitionOn) {
        this.ignitionOn = isIgnitionOn;
    }

    /**
     * Checks if is ignition on.
     *
     * @return whether the ignition is on
     */
    public final boolean isIgnitionOn() {
        // True right after construction, before any ignition input arrives.
        return ignitionOn;
    }

    /**
     * Gets the vehicle state.
     *
     * @return the vehicleState
     */
    public final int getVehicleState() {
        return vehicleState;
    }

    /**
     * Sets the longitude.
     *
     * @param longitude the longitude to set
     */
    public final void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * Sets the ecm state.
     *
     * @param ecmState the ecmState to set
     */
    public final void setEcmState(String ecmState) {
        // Must not be null: isEcmCodeZero calls equals on this field.
        this.ecmState = ecmState;
    }

    /**
     * Gets the ecm odometer.
     *
     * @return the ecmOdometer
     */
    public final float getEcmOdometer() {
        return ecmOdometer;
    }

    /**
     * Sets the speed.
     *
     * @param speed the speed to set
     */
    public final void setSpeed(float speed) {
        this.speed = speed;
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
     * Sets the derived odometer.
     *
     * @param derivedOdometer the derivedOdometer to set
     */
    public final void setDerivedOdometer(float derivedOdometer) {
        // Stored apart from the ECM reading; neither odometer updates the other here.
        this.derivedOdometer = derivedOdometer;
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
     * Gets the ecm state.
     *
     * @return the ecmState
     */
    public final String getEcmState() {
        return ecmState;
    }

    /**
     * Gets the speed.
     *
     * @return the speed
     */
    public final float getSpeed() {
        // 0 until setSpeed is called; the constructor leaves it at the default.
        return speed;
    }

    /**
     * Checks if is ecm good.
     *
     * @return the isECMGood
     */
    public final boolean isEcmGood() {
        // Exact, case-sensitive match; "good" or "OPEN" both give false.
        return ecmStatus.equals(ECM_GOOD);
    }

    /**
     * Checks if is ecm code zero.
     *
     * @return the isECMCodeZero
     */
    public final boolean isEcmCodeZero() {
        // Compares strings, so "00" or " 0" do not count as code zero.
        return ecmState.equals(ECM_CODE_ZERO);
    }

    /**
     * Gets the derived odometer.
     *
     * @return the derivedOdometer
     */
    public final float getDerivedOdometer() {
        return derivedOdometer;
    }

    @Override
    public final String toString() {
        // ecmStatus is left out. %f prints six decimals, e.g. speed 0 as 0.000000, using the
        // default locale's decimal separator.
        return String
                .format("IsIgnitionOn: %s, ECM State: %s, VehicleState: %d, Speed: %f, ECMOdometer: %f, DerivedOdometer: %f, Latitude: %f, Longitude: %f",
                        ignitionOn ? "on" : "off",
                        ecmState,
                        vehicleState,
                        speed,
                        ecmOdometer,
                        derivedOdometer,
                        latitude,
                        longitude);
    }

}
