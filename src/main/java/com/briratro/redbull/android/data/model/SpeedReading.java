package com.briratro.redbull.android.data.model;

/**
 * The Class SpeedReading.
 */
public final class SpeedReading {

	/** The speed. */
	private float speed;

	/**
	 * Gets the speed.
	 * 
	 * @return the speed
	 */
	public final float getSpeed() {
		// Returns 0 until setSpeed is called; no unit is fixed here.
		return speed;
	}

	/**
	 * Sets the speed.
	 * 
	 * @param speed
	 *            the new speed
	 */
	public final void setSpeed(final float speed) {
		this.speed = speed;
	}

}
