package com.briratro.redbull.android.di.app;

import android.content.Context;

/**
 * <p>IMapDisplay picks the map icon for a driver status
 * and orientation.</p>
 */
public interface IMapDisplay {
	/**
	 * Returns a drawable resource id. Unrecognised status or orientation yields a default icon
	 * rather than an error.
	 */
	public int getIconResource(Context context,String driverStatus, String orientation);
}
