package com.briratro.redbull.android.data.model;

/**
 * The Class LatLong.
 */
public final class LatLong {

	/** The longitude. */
	private float longitude;

	/** The latitude. */
	private float latitude;

	/**
	 * Gets the latitude.
	 * 
	 * @return the latitude
	 */
	public final float getLatitude() {
		// Primitive float, so an unset point reads as 0 rather than null.
		return latitude;
	}

	/**
	 * Sets the latitude.
	 * 
	 * @param latitude
	 *            the new latitude
	 */
	public final void setLatitude(final float latitude) {
		this.latitude = latitude;
	}

	/**
	 * Gets the longitude.
	 * 
	 * @return the longitude
	 */
	public final float getLongitude() {
		// Also 0 until setLongitude is called.
		return this.longitude;
	}

	/**
	 * Sets the longitude.
	 * 
	 * @param longitude
	 *            the new longitude
	 */
	public final void setLongitude(final float longitude) {
		this.longitude = longitude;
	}

}
