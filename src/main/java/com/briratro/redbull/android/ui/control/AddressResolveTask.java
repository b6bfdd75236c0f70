/*
 * Looks up an address in the background for each EventRecord passed to execute and formats it
 * through an IAddPOIValidation resolved from the balloon's context. The formatted text is stored
 * on the record with setTruckNumber. When the task finishes on the UI thread, it refreshes the
 * balloon's address view from whichever record the balloon holds at that moment.
 */
package com.briratro.redbull.android.ui.control;

import android.location.Address;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.di.app.IAddPOIValidation;
import com.briratro.redbull.android.util.AppUtils;

final class AddressResolveTask extends AsyncTask<Object, Object, Object> 
{
	final VehicleBalloon balloon;

	AddressResolveTask(VehicleBalloon vehicleBalloon) 
    {
		 this.balloon= vehicleBalloon;
    }

	@Override
	protected final Object doInBackground (Object[] arrayOfObject) 
	{
		// The formatter is resolved once per run and reused for every record.
		IAddPOIValidation utility = (IAddPOIValidation) AppUtils.resolve(
				IAddPOIValidation.class, this.balloon.context);

		for (Object entry : arrayOfObject) 
		{
			EventRecord eventRecord = (EventRecord) entry;
			Address address = balloon.dataManager.lookupAddressAgain(eventRecord.getLatitude(), eventRecord.getLongitude());
			// The address_unknow string is passed to formatAddress as its fallback argument.
			String truckNumber = utility.formatAddress(address,
					balloon.context.getString(R.string.address_unknow));
			eventRecord.setTruckNumber(truckNumber);
		}

		return null;
	}

	@Override
	protected final void onPostExecute (Object paramObject) 
	{
		if (this.balloon.vehicle != null) 
		{
			String builder = "";
			// A null or empty truck number leaves the address view blank.
			if (this.balloon.vehicle.getTruckNumber() != null && this.balloon.vehicle.getTruckNumber().equals("") == false) 
			{
				builder = builder + this.balloon.vehicle.getTruckNumber();
			} 
			
			this.balloon.addressText.setText(builder);
		}
	}
}
