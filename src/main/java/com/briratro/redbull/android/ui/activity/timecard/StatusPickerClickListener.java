/*
 * Handles the submit and cancel buttons of the status picker. Submit combines the day already held
 * in selectedTime with the time picker's hour and minute and checks that instant, in UTC, with
 * isTimeAllowed. An allowed time becomes a TimecardEvent that is offered to the current driver's
 * timecard; if the timecard accepts it, InsertTimecardActionTask saves it in the background and
 * the picker returns RESULT_OK. A disallowed time resets the controls to now and keeps the picker
 * open, and cancel returns RESULT_CANCELED.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.app.Activity;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.google.android.maps.GeoPoint;

import java.util.Calendar;

/**
 * Listens for submit and cancel button clicks. 
 * a new timecard event is created when the submit button is clicked and the selected time is allowed. 
 * 
 */
final class StatusPickerClickListener implements View.OnClickListener {
	final AtvTimecardStatusPicker picker;
	
	StatusPickerClickListener(AtvTimecardStatusPicker atvtscpTimecardStatusPicker)
	{
		picker = atvtscpTimecardStatusPicker;
	}

	@Override
	public final void onClick(View v) 
	{
		if (v == picker.submitButton)
		{	
			// Only hour and minute come from the widget; the date part is whatever the day
			// navigation left in selectedTime.
			picker.selectedTime.set(Calendar.HOUR_OF_DAY, picker.timePicker.getCurrentHour());
			picker.selectedTime.set(Calendar.MINUTE, picker.timePicker.getCurrentMinute());
							
			if (picker.isTimeAllowed(DateTimeUtils.toUtc(picker.selectedTime)))
			{
				// Seconds are set from the current clock only after the check passes, so the
				// stored time carries the present second rather than a leftover value.
				picker.selectedTime.set(Calendar.SECOND, Calendar.getInstance().get(Calendar.SECOND));
				
				TimecardEvent timecardAction = new TimecardEvent();
				timecardAction.setUserId(picker.session.getDriverId());
				timecardAction.setType(((AppUIShareData) picker.getApplication()).getRuleSet());
				timecardAction.setSynced(false);

				// The start time records when the event was entered, taken from the synchronised
				// clock, while setTime holds the time the user chose; TimecardActionComparator
				// sorts by this start time.
				timecardAction.setStartTime(TimeSyncManager.getInstance(picker.getApplicationContext()).getCurrentTime());

				timecardAction.setTime(DateTimeUtils.toUtc(picker.selectedTime));
										
				GeoPoint geoPoint = picker.getGeoPoint();
										
				if (geoPoint != null)
				{
					// GeoPoint stores microdegrees, so dividing by 1E6 gives degrees, for example
					// 40712800 becomes 40.7128; without a point, latitude and longitude are left
					// unset.
					timecardAction.setLatitude(((double) geoPoint.getLatitudeE6()) / 1E6);
					timecardAction.setLongitude(((double) geoPoint.getLongitudeE6()) / 1E6);
				}

				// the current driver's timecard decides whether the action is accepted
				if (DataManager.getInstance(picker.getApplicationContext()).getCurrentDriver()
						.getTimecard(picker.getApplicationContext())
						.addEvent(picker.getApplicationContext(), timecardAction))
				{
					// The event is kept in memory first and saved afterwards on a background
					// thread, so finish does not wait for the save.
					new InsertTimecardActionTask(picker).execute(timecardAction);
					AppLogger.getInstance(picker.getApplicationContext());
					AppLogger.info("CDriver.doTimecardAction insertTimecardAction into svcSynctimecardStatus success");
										
					picker.setResult(Activity.RESULT_OK);
					picker.finish();
				}
				else
				{
					AppLogger.getInstance(picker.getApplicationContext());
					AppLogger.error("CDriver.doTimecardAction insertTimecardAction Fail");
										
					AppUtils.showMessage(picker, picker.getString(R.string.page_timecard_status_picker_insert_status_fail));
					// A rejected event still closes the picker, but it sets no result code.
					picker.finish();									
				}		
			}
			else
			{
				// Discards the chosen day and time and resets selectedTime, the time widget and
				// the day control to the current moment, so the user picks again.
				picker.selectedTime = Calendar.getInstance();
				picker.timePicker.setCurrentMinute(picker.selectedTime.get(Calendar.MINUTE));
				picker.timePicker.setCurrentHour(picker.selectedTime.get(Calendar.HOUR_OF_DAY));
				picker.dayControl.setDate(picker.selectedTime);
				
				AppUtils.showMessage(picker, picker.getString(R.string.page_timecard_status_picker_invalid_time));
			}
		}
		else if (v == picker.cancelButton)
		{
			picker.setResult(Activity.RESULT_CANCELED);
			picker.finish();
		}
	}

}
