/*
 * Lets a logged-in driver choose a time and day for the next timecard action, and sends the driver
 * to the login screen when no session exists. onCreate connects the time picker, day control and
 * buttons to listener objects that each hold this activity. onResume then loads the application's
 * shared date into selectedTime and the controls, and PickerTimeChangedListener writes later edits
 * back to that shared date. GPS updates are requested in onResume and removed in onPause.
 * isTimeAllowed checks a candidate time against the last stored event and the current clock.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.CtrlDay;
import com.briratro.redbull.android.ui.control.DirectionListener;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

import java.util.Calendar;

public class AtvTimecardStatusPicker extends FmAbstractActivity {

	/**
	 * Set in onCreate from the DataManager. Null means no driver is logged in, and then none of
	 * the controls below are connected.
	 */
	DriverSession session;
	
	TimePicker timePicker;
	Button submitButton;
	Button cancelButton;
	CtrlDay dayControl;

	private LocationManager locationManager;
	private LocationProvider gpsProvider;

	/**
	 * Stays null until onResume loads the shared date. PickerTimeChangedListener writes the hour
	 * and minute into this object.
	 */
	Calendar selectedTime = null;

	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);

			// The no-title feature must be requested before setContentView, because Android
			// rejects window feature requests after the content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.page_timecard_status_picker);

			DataManager dm = DataManager.getInstance(getApplicationContext());

			session = dm.getCurrentDriver();

			// Without a driver, the login screen opens and this activity finishes, so nothing
			// below is connected.
			if (session == null) {

				Intent loginIntent = new Intent(this, AtvLogin.class);
				startActivity(loginIntent);
				finish();

			} else {

				this.timePicker = (TimePicker) findViewById(R.id.page_timecard_status_picker_timepicker);
				this.submitButton = (Button) findViewById(R.id.page_timecard_status_picker_submit);
				this.cancelButton = (Button) findViewById(R.id.page_timecard_status_picker_cancel);
				this.titleView = (TextView) findViewById(R.id.page_timecard_status_picker_title);
				this.dayControl = (CtrlDay) findViewById(R.id.page_timecard_status_picker_date);

				// The listener fields are initialised when the object is built, so they already
				// exist here even though they are declared further down.
				dayControl.setListener(dayChangeListener);
				
				// The title shows the action text for the rule set held by the application object.
				titleView.setText(AppUtils.getTimecardActionText(
						getApplicationContext(),
						((AppUIShareData) getApplication()).getRuleSet()));

				this.timePicker.setOnTimeChangedListener(timeChangedListener);
				this.submitButton.setOnClickListener(clickListener);
				this.cancelButton.setOnClickListener(clickListener);

				// Assigned only on the logged-in path. onResume and onPause use it afterwards.
				this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}

		} catch (Exception ex) {
			
			// Errors use the same pattern everywhere: the logger is initialised with a context,
			// the throwable is logged through the static call, and the class name is broadcast.
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), getClass()
					.getName());
		}
	}

	/**
	 * A time is accepted only if it is strictly later than the last stored event and not after
	 * now. With no stored event, it is accepted only when the rule set equals 1. Example: last
	 * event at 08:00, now 09:00. A candidate of 08:30 passes, 08:00 fails because equal times
	 * fail, and 09:05 fails the future check.
	 */
	final boolean isTimeAllowed(java.util.Calendar newTime) {

		try {

			// make sure new time is newer than last action
			TimecardEvent last = TimecardActionCycle
					.loadLastEvent(getApplicationContext());
			boolean isAllowedTime = true;

			if (last != null) {

				Calendar lastdt = last.getTime();

				if (newTime.getTimeInMillis() <= lastdt.getTimeInMillis()) {
					isAllowedTime = false;
				}
				
			} else {
				// without a last action, only action type 1 is allowed
				if (((AppUIShareData)this.getApplication()).getRuleSet() != 1 ) {
					isAllowedTime = false;
				} 
			}

			// The future check runs only when the earlier checks have passed.
			if (isAllowedTime) {
				// make sure new time isn't in the future
				Calendar now = Calendar.getInstance();

				if (newTime.getTimeInMillis() > now.getTimeInMillis()) {
					isAllowedTime = false;
				}
			}

			return isAllowedTime;

		} catch (Exception ex) {
			 
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), getClass()
					.getName());
		}

		// Reached only when a step above threw, so a failed check answers true.
		return true;
	}

	/**
	 * get last known gps location.
	 * @return Point of last known location, or null if there is none.
	 */
	final GeoPoint getGeoPoint() {

		try {

			Location loc = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (loc != null) {

				GeoPoint point = new GeoPoint((int) (loc.getLatitude() * 1E6),
						(int) (loc.getLongitude() * 1E6));
				return point;
			}

		} catch (Exception ex) {
			 
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), getClass()
					.getName());
		}

		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = false;
		
		// Back reports RESULT_CANCELED to the caller and consumes the key. Every other key goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// notify the calling activity that user didn't pick a time
			setResult(Activity.RESULT_CANCELED);
			finish();
	
			handled = true;
		} else {

			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	@Override
	protected void onPause() {

		try {

			super.onPause();
			// Removes the listener registered in onResume, so GPS updates stop while the screen is
			// paused.
			locationManager.removeUpdates(locationListener);

		} catch (Exception ex) {
			 
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), getClass()
					.getName());
		}
	}

	@Override
	protected void onResume() {

		try {

			super.onResume();

			// The provider can be null on a device without GPS; in that case no updates are
			// requested.
			this.gpsProvider = locationManager
					.getProvider(LocationManager.GPS_PROVIDER);

			if (this.gpsProvider != null) {
				// Asks for updates no more often than every 60000 ms and no closer together than
				// 1000 m.
				locationManager.requestLocationUpdates(
						this.gpsProvider.getName(), 60000, 1000,
						locationListener);
			}

			// Reloaded on every resume, so returning to this screen shows the shared date as it
			// was last stored.
			this.selectedTime = ((AppUIShareData) getApplication()).getDate();
			this.timePicker.setCurrentHour(this.selectedTime.get(Calendar.HOUR_OF_DAY));
			this.timePicker.setCurrentMinute(this.selectedTime.get(Calendar.MINUTE));
			
			// The day control shows the same Calendar that the time fields were read from.
			dayControl.setDate(selectedTime);
			
		} catch (Exception ex) {
			
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), getClass()
					.getName());
		}
	
	}

	private DirectionListener dayChangeListener = new PickerDateNavigationListener(this);
	
	/**
	 * listener for use with the time picker control.
	 */
	private TimePicker.OnTimeChangedListener timeChangedListener = new PickerTimeChangedListener(this);

	/**
	 * listener for use with GPS locaiton changes.
	 */
	private LocationListener locationListener = new PickerLocationListener(this);

	/**
	 * listener for use with submit and cancel buttons.
	 */
	private View.OnClickListener clickListener = new StatusPickerClickListener(this);

	
	
}
