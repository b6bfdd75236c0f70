/*
 * An overlay item that keeps the EventRecord it was built from, with the vehicle id as its title
 * and an empty snippet. VehicleOverlay reads the record back through getVehicle.
 */
package com.briratro.redbull.android.ui.control;

import com.briratro.redbull.android.data.model.EventRecord;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public final class VehicleOverlayItem extends OverlayItem 
{
	private EventRecord vehicle;

	public VehicleOverlayItem(GeoPoint point, EventRecord vehicle) 
	{
		super(point, vehicle.getVehicleId(), "");
		this.vehicle = vehicle;
	}

	public final EventRecord getVehicle() 
	{
		return this.vehicle;
	}
}
