/*
 * Opens AtvNearVehicleDetail for the balloon's current vehicle. The record is wrapped in a
 * one-element list and stored on the application object through setAlerts. The activity is then
 * started with an explicit intent that has no extras, so the record travels through shared
 * application state rather than through the intent.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.misc.AtvNearVehicleDetail;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

final class VehicleBalloonClickListener implements View.OnClickListener 
{
	final VehicleBalloon balloon;

	VehicleBalloonClickListener (final VehicleBalloon balloon) 
	{
		 this.balloon = balloon;
	}

	@Override
	public final void onClick (final View view) 
	{
		try
		{
			List<EventRecord> eventRecords = new ArrayList<EventRecord> ();
			eventRecords.add (this.balloon.vehicle)                      ;
			((AppUIShareData)this.balloon.getContext().getApplicationContext()).setAlerts (eventRecords);
			Intent intent = new Intent ()                   ;
			intent.setClass(this.balloon.getContext(), AtvNearVehicleDetail.class);
			balloon.getContext().startActivity (intent)     ;
		}
		catch (Exception e)
		{
			AppLogger.getInstance(this.balloon.getContext());
			AppLogger.errorWithThrowable("Exception caught",e);
			AppUtils.broadcastException(this.balloon.getContext(),this.getClass().getName()) ;
		}
	}
}
