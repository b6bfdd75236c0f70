/*
 * Lets the driver enter a vehicle registration, by typing or by barcode scan, and send it, or
 * declare that they are not driving. onCreate loads the current driver and picks a heading from
 * the session's paused state and vehicle id. It wires all four buttons to one
 * RegistrationClickListener and the text box to RegistrationTextWatcher, which gates the search
 * button on text length. onResume shows the cancel and not-driving buttons according to the
 * session. Leaving by back or cancel walks the screen stack kept by the application object.
 */
package com.briratro.redbull.android.ui.activity.assignment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Stack;

public class AtvRegistration extends AtvSliderNavigation {
	
	private TextView titleView;
	EditText registrationEdit;
	/**
	 * Assignment start in milliseconds; it stays -1 when the intent carries none, and
	 * RegistrationClickListener then stamps requests with the synced current time instead.
	 */
	long startTime = -1;

	/**
	 * Package-private so RegistrationClickListener can tell which button was clicked by comparing
	 * views, and so RegistrationTextWatcher can enable search.
	 */
	View scanButton;
	View searchButton;
	View cancelButton;
	View notDrivingButton;
	
	/**
	 * A single listener instance serves all four buttons.
	 */
	private View.OnClickListener clickListener = new RegistrationClickListener(this);

	DriverSession driverSession;

	/**
	 * Supplies this activity's runtime class to the navigation base class.
	 */
	@Override
	protected final Class getActivityClass() {
		return getClass();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		  // handle scan result
		  if (resultCode == RESULT_OK && requestCode == 2910) {
		    String scanResult = intent.getStringExtra("SCAN_RESULT");
		    registrationEdit.setText(scanResult);
		  }
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {

			setContentView(R.layout.page_assignment_registration);

			super.onCreate(savedInstanceState);
			
			super.setActionBarTitle(getString(R.string.page_assignment_registration_title));

			driverSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

			// if there is no driver then redirect to login
			if (driverSession == null) {
				final Intent intent = new Intent(this, AtvLogin.class);
				startActivity(intent);
				finish();
			} else {
				final long anotherTimeValue = getIntent().getLongExtra("com.briratro.redbull.android.service.Assignment.StartTime", -1);
				final String registration = getIntent().getStringExtra("com.briratro.redbull.android.service.Assignment.Registration");
				
				startTime = anotherTimeValue;
				
				titleView = (TextView) findViewById(R.id.page_assignment_registration_title);
				
				// Paused with the vehicle id equal to the not-driving label, as the not-driving
				// button sets it, shows the not-driving text. Paused otherwise shows the assigned
				// text with the trailer id substituted, or keeps the layout's text when the
				// trailer id is null. Not paused shows the plain prompt.
				if(driverSession.isPaused() == true) {
					if(getString(R.string.page_misc_home_not_driving).equals(driverSession.getVehicleId())) {
						titleView.setText(getString(R.string.page_assignment_registration_text_not_driving));
					} else {
						final String message = getString(R.string.page_assignment_registration_text_assigned);

						final String registrationText = driverSession.getTrailerId();
						if(registrationText != null) {
							titleView.setText(message.replace("[ASSIGNMENT_REGISTRATION]", registrationText));
						}
					}
				} else {
					titleView.setText(getString(R.string.page_assignment_registration_text));
				}
				
				
				// All four buttons share clickListener, which branches on the clicked view.
				scanButton = findViewById(R.id.page_assignment_registration_scan);
				searchButton = findViewById(R.id.page_assignment_registration_search);
				cancelButton = findViewById(R.id.page_assignment_registration_cancel);
				notDrivingButton = findViewById(R.id.page_assignment_registration_not_driving);
				scanButton.setOnClickListener(clickListener);
				searchButton.setOnClickListener(clickListener);
				cancelButton.setOnClickListener(clickListener);
				notDrivingButton.setOnClickListener(clickListener);
				
				registrationEdit = (EditText) findViewById(R.id.page_assignment_registration_edit);
				// The watcher is attached before the text is set, so the initial registration
				// already decides whether search is enabled.
				registrationEdit.addTextChangedListener(new RegistrationTextWatcher(this));

				if (registration != null) {
					registrationEdit.setText(registration);
				} else {
					// An absent registration extra still sets empty text, so the watcher runs and
					// search starts disabled.
					registrationEdit.setText("");
				}
			}
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// When the slider content is visible, back calls sliderPanel.open() and is consumed.
			if ((sliderPanel != null) && (sliderPanel.isContentVisible() == true)) {
				sliderPanel.open();
				handled = true;
			} else {
				// Only a paused or offline session leaves by back; otherwise the press is consumed
				// and the screen stays.
				if ((driverSession.isPaused() == true) || (driverSession.isOffline() == true)) {
					
					final Stack screenStack = ((AppUIShareData) getApplication()).getScreenStack();
					// With one entry the top class is started again. With two or more, the top is
					// popped and the class beneath it is started, so a stack [A, B] becomes [A]
					// and A is launched. An empty stack starts nothing, but the press is still
					// consumed.
					if (screenStack.size() == 1) {
						// if there is only one, re-go that one
						final Class activityClassLastDisplayed = (Class) screenStack.peek();
						final Intent intent = new Intent();
						intent.setClass(this, activityClassLastDisplayed);
						startActivity(intent);
						finish();

					} else if (screenStack.size() > 1) {
						// otherwise pop the current one and go to the previous
						// one
						screenStack.pop();
						final Intent intent = new Intent();
						intent.setClass(this, (Class) screenStack.peek());
						startActivity(intent);
						finish();

					}

					handled = true;
				} else {
					handled = true;
				}
			}
		}
		return handled;

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();

			// show/hide stuff that is paused dependent
	        final boolean isPaused = driverSession.isPaused();
	        final boolean isOfflineOrPaused = isPaused || driverSession.isOffline();
	        final int cancelButtonVisibility = isOfflineOrPaused ? View.VISIBLE : View.GONE;
	        final int noDrivingButtonVisibility = !driverSession.hasDriverAssignment() ? View.VISIBLE : View.GONE;
			findViewById(R.id.page_assignment_registration_cancel).setVisibility(cancelButtonVisibility);
			notDrivingButton.setVisibility(noDrivingButtonVisibility);
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}
}
