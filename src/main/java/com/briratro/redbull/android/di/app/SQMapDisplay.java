/*
 * Maps a driver status and orientation to a map marker drawable id. Only the position status
 * varies by orientation; startup and shutdown each use one fixed icon.
 */
package com.briratro.redbull.android.di.app;

import android.content.Context;

import com.briratro.redbull.android.R;

/**
 * <p>SQMapDisplay is an implementation of IMapDisplay with
 * directional icons only for the position status.</p>
 */
public class SQMapDisplay implements IMapDisplay { 
	@Override
	public final int getIconResource(Context context,String driverStatus, String orientation) {
		// Default for an unknown status, or for the position status with an orientation outside
		// the eight codes below.
		int icon = R.drawable.ico_map_position_n;
		if (driverStatus.equals(context.getString(R.string.STATUS_STARTUP))) {
			// Orientation is not read here or in the shutdown branch, so for these statuses it may
			// be any value, including null.
			icon = R.drawable.ico_map_startup;
		} else if (driverStatus.equals(context.getString(R.string.STATUS_POSITION))) {
			if (orientation.equals("E")) 
				icon = R.drawable.ico_map_position_e;
			else if (orientation.equals("N"))
				icon =  R.drawable.ico_map_position_n;
			else if (orientation.equals("NE"))
				icon =  R.drawable.ico_map_position_ne;
			else if (orientation.equals("NW"))
				icon =  R.drawable.ico_map_position_nw;
			else if (orientation.equals("S"))
				icon =  R.drawable.ico_map_position_s;
			else if (orientation.equals("SE"))
				icon =  R.drawable.ico_map_position_se;
			else if (orientation.equals("SW"))
				icon =  R.drawable.ico_map_position_sw;
			else if (orientation.equals("W"))
				icon =  R.drawable.ico_map_position_w;
		} else 	if (driverStatus.equals(context.getString(R.string.STATUS_SHUTDOWN))) {
			icon = R.drawable.ico_map_shutdown;
		}
		
		return icon;
	}
}
