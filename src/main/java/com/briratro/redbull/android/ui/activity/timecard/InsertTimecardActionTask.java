/*
 * Saves timecard events off the UI thread: each event passed to execute is written through
 * DriverSession.saveTimecardAction with the picker activity's application context. One try block
 * surrounds the whole loop, so the first exception skips every remaining event and is logged and
 * broadcast rather than rethrown.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.os.AsyncTask;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class InsertTimecardActionTask extends AsyncTask<TimecardEvent, Void, Void> {
	
	final AtvTimecardStatusPicker picker;
	
	InsertTimecardActionTask(AtvTimecardStatusPicker atvtscpTimecardStatusPicker)
	{
		picker = atvtscpTimecardStatusPicker;
	}

	@Override
	protected Void doInBackground(TimecardEvent... actions) {

		try {
			for (TimecardEvent action : actions) {
				DataManager.getInstance(picker.getApplicationContext()).getCurrentDriver();
				DriverSession.saveTimecardAction(picker.getApplicationContext(),action);	
			}
		} catch (Exception e) {
			AppLogger.getInstance(picker.getApplicationContext());
			AppLogger.debugWithThrowable("Exception caught",e);
			AppUtils.broadcastException(picker.getApplicationContext(), getClass().getName());
		}
		
		// The task has no result value, so nothing reports success or failure back to the picker.
		return null;
	}
}
