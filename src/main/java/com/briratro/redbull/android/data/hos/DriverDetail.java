package com.briratro.redbull.android.data.hos;

/**
 * The Class DriverDetail.
 */
public final class DriverDetail {
	/** The driver name. */
	private String driverName;

	/** The driver number. */
	private int driverNumber;

	/** The login time. */
	private long loginTime;

	/** The license. */
	private String license;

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
	 * @param driverNameText
	 *            the new driver name
	 */
	public final void setDriverName(final String driverNameText) {
		this.driverName = driverNameText;
	}

	/**
	 * Sets the driver number.
	 * 
	 * @param driverNumber
	 *            the new driver number
	 */
	public final void setDriverNumber(final int driverNumber) {
		this.driverNumber = driverNumber;
	}

	/**
	 * Sets the login time.
	 * 
	 * @param loginTime
	 *            the new login time
	 */
	public final void setLoginTime(final long loginTime) {
		// Stored as a raw long; this class fixes no unit or time zone for it.
		this.loginTime = loginTime;
	}

	/**
	 * Gets the driver number.
	 * 
	 * @return the driver number
	 */
	public final int getDriverNumber() {
		// 0 until setDriverNumber is called.
		return driverNumber;
	}

	/**
	 * Sets the license.
	 * 
	 * @param license
	 *            the new license
	 */
	public final void setLicense(final String license) {
		this.license = license;
	}

	/**
	 * Gets the login time.
	 * 
	 * @return the login time
	 */
	public final long getLoginTime() {
		// 0 when no login time was set.
		return loginTime;
	}

	/**
	 * Gets the license.
	 * 
	 * @return the license
	 */
	public final String getLicense() {
		// Null until setLicense is called; no format check is made.
		return license;
	}
}
