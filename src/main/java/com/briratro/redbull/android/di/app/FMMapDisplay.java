/*
 * Maps a driver status and a compass orientation to a drawable id for the map marker. The status
 * is matched against the STATUS_STARTUP, STATUS_POSITION and STATUS_SHUTDOWN string resources, and
 * the orientation then picks one of eight directional icons for that status.
 */
package com.briratro.redbull.android.di.app;

import android.content.Context;

import com.briratro.redbull.android.R;

/**
 * <p>FMMapDisplay is the default implementation of IMapDisplay,
 * with a directional icon for every driver status.</p>
 */
public class FMMapDisplay implements IMapDisplay { 
	@Override
	public final int getIconResource(Context context,String driverStatus, String orientation) {
		// Fallback for anything not matched below: an unknown status, or an orientation such as
		// "NNE" under the startup status, both yield the north-facing position icon.
		int icon = R.drawable.ico_map_position_n;
		// driverStatus must be non-null because equals is called on it, and it must equal the text
		// from context's resources exactly to select a status branch.
		if (driverStatus.equals(context.getString(R.string.STATUS_STARTUP))) {
			// Orientation codes are matched case-sensitively and must be non-null once a status
			// matches; "e" falls through to the fallback icon.
			if (orientation.equals("E")) 
				icon = R.drawable.ico_map_startup_e;
			else if (orientation.equals("N"))
				icon =  R.drawable.ico_map_startup_n;
			else if (orientation.equals("NE"))
				icon =  R.drawable.ico_map_startup_ne;
			else if (orientation.equals("NW"))
				icon =  R.drawable.ico_map_startup_nw;
			else if (orientation.equals("S"))
				icon =  R.drawable.ico_map_startup_s;
			else if (orientation.equals("SE"))
				icon =  R.drawable.ico_map_startup_se;
			else if (orientation.equals("SW"))
				icon =  R.drawable.ico_map_startup_sw;
			else if (orientation.equals("W"))
				icon =  R.drawable.ico_map_startup_w;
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
			if (orientation.equals("E")) 
				icon = R.drawable.ico_map_shutdown_e;
			else if (orientation.equals("N"))
				icon =  R.drawable.ico_map_shutdown_n;
			else if (orientation.equals("NE"))
				icon =  R.drawable.ico_map_shutdown_ne;
			else if (orientation.equals("NW"))
				icon =  R.drawable.ico_map_shutdown_nw;
			else if (orientation.equals("S"))
				icon =  R.drawable.ico_map_shutdown_s;
			else if (orientation.equals("SE"))
				icon =  R.drawable.ico_map_shutdown_se;
			else if (orientation.equals("SW"))
				icon =  R.drawable.ico_map_shutdown_sw;
			else if (orientation.equals("W"))
				icon =  R.drawable.ico_map_shutdown_w;
		}
		
		return icon;
	}
}
