/*
 * Handles the four buttons of AtvRegistration by comparing the clicked view with its fields. Scan
 * launches the barcode scanner for a result, or opens its store page when no app handles the
 * intent. Search and not-driving build a SyncRequest stamped with the driver id and a start time.
 * They then update the DriverSession, queue the request with DriverSession.enqueueSync, trim the
 * shared screen stack and finish with RESULT_OK. Cancel walks the screen stack as the back key
 * does.
 */
package com.briratro.redbull.android.ui.activity.assignment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Stack;

final class RegistrationClickListener implements View.OnClickListener {

	private final AtvRegistration registration;

	RegistrationClickListener(final AtvRegistration registration) {
		this.registration = registration;
	}

	public final void onClick(final View view) {
		try {
			if (view.equals(registration.scanButton)) {
				try {

					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					// Request code 2910 is the one AtvRegistration.onActivityResult checks before
					// reading the scan result.
					registration.startActivityForResult(intent, 2910);

				} catch (ActivityNotFoundException anfe) {
					// No installed app answers the scan intent, so the scanner's market listing is
					// opened instead.
					Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					registration.startActivity(marketIntent);
				}

			} else if (view.equals(registration.searchButton)) {
				// A null or whitespace-only entry does nothing. The watcher enables search at
				// three characters, so this catches input such as three spaces.
				if ((registration.registrationEdit.getText() == null) || (registration.registrationEdit.getText().toString().trim().equals(""))) {

				} else {
					final SyncRequest request = new SyncRequest();
					request.setTimestamp(null);
					// The payload is the untrimmed text as typed.
					request.setPayload(registration.registrationEdit.getText().toString());
					request.setStatusCode(null);
					request.setSequenceNumber(registration.driverSession.getDriverId());
					
					// A start time of 0 or -1 (no extra) falls back to the synced current time.
					if (registration.startTime > 0) {
						request.setStartTime(DateTimeUtils.calendarFromMillisUtc(registration.startTime));
					} else {
						request.setStartTime(TimeSyncManager.getInstance(registration.getApplicationContext()).getCurrentTime());
					}
					
					// Only an unpaused session takes the typed registration as its vehicle id and
					// drops the trailer id; a paused session keeps its ids, but the request is
					// still sent.
					if(registration.driverSession.isPaused() == false) {
						registration.driverSession.setVehicleId(request.getPayload());
						registration.driverSession.setTrailerId(null);
					}

					DriverSession.enqueueSync(registration.getApplicationContext(), request, false);
					
					
					registration.driverSession.setOffline(true);

					// With more than one screen on the stack this one is popped; a single entry is
					// left in place, so the stack is not emptied here.
					Stack screenStack = ((AppUIShareData) registration.getApplication()).getScreenStack();
					if (screenStack.size() == 1) {

					} else if (screenStack.size() > 1) {
						((AppUIShareData) registration.getApplication()).getScreenStack().pop();
					}

					registration.setResult(Activity.RESULT_OK);
					registration.finish();
					
				}
			} else if (view.equals(registration.cancelButton))

			{
				// Same navigation as AtvRegistration's back key; when the session is neither
				// paused nor offline, cancel does nothing.
				if((registration.driverSession.isPaused() == true) || (registration.driverSession.isOffline() == true)) {
					final Stack screenStack = ((AppUIShareData) registration.getApplication()).getScreenStack();
					if (screenStack.size() == 1) {
						// if there is only one, re-go that one
						final Class activityClassLastDisplayed = (Class) screenStack.peek();
						final Intent intent = new Intent();
						intent.setClass(registration, activityClassLastDisplayed);
						registration.startActivity(intent);
						registration.finish();
					} else if (screenStack.size() > 1) {
						// otherwise pop the current one and go to the previous
						// one
						screenStack.pop();
						final Intent intent = new Intent();
						intent.setClass(registration, (Class) screenStack.peek());
						registration.startActivity(intent);
						registration.finish();
					}
				}
				
			} else if(view.equals(registration.notDrivingButton)) {
				
				final SyncRequest request = new SyncRequest();
				request.setTimestamp(null);
				// Not driving sends no payload and no status code, only the driver id and start
				// time.
				request.setPayload(null);
				request.setStatusCode(null);
				request.setSequenceNumber(registration.driverSession.getDriverId());
				if (registration.startTime > 0) {
					request.setStartTime(DateTimeUtils.calendarFromMillisUtc(registration.startTime));
				} else {
					request.setStartTime(TimeSyncManager.getInstance(registration.getApplicationContext()).getCurrentTime());
				}
				
				// The session ids change only when this start time is later than the last timecard
				// time. With a last time of 2000 ms, a start of 3000 updates the ids and the last
				// time, while 1500 leaves them, so an earlier-stamped request cannot overwrite
				// newer state.
				if (registration.driverSession.getLastTimecardTime() < request.getStartTime().getTimeInMillis()) {
					registration.driverSession.setLastTimecardTime(request.getStartTime().getTimeInMillis());
					// The vehicle id becomes the not-driving label, which AtvRegistration's
					// heading logic tests together with the paused state set below.
					registration.driverSession.setVehicleId(registration.getString(R.string.page_misc_home_not_driving));
					registration.driverSession.setTrailerId(null);
				}
				// Offline and paused are set whether or not the ids changed.
				registration.driverSession.setOffline(true);
				registration.driverSession.pause();

				DriverSession.enqueueSync(registration.getApplicationContext(), request, false);

				
				Stack screenStack = ((AppUIShareData) registration.getApplication()).getScreenStack();
				if (screenStack.size() == 1) {

				} else if (screenStack.size() > 1) {
					((AppUIShareData) registration.getApplication()).getScreenStack().pop();
				}
				
				registration.setResult(Activity.RESULT_OK);
				registration.finish();
			}

		} catch (Exception e) {
			AppLogger.getInstance(registration.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(registration.getApplicationContext(), getClass().getName());
		}
	}
}
