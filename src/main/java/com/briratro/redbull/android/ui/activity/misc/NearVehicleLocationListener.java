/*
 * Location listener tied to AtvNearVehicleList; its four callbacks have empty bodies, so location
 * and provider events it receives change nothing.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NearVehicleLocationListener implements LocationListener {
	NearVehicleLocationListener(AtvNearVehicleList atv) {
		list = atv;
	}

	final AtvNearVehicleList list;

	@Override
	public final void onLocationChanged(Location location) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
