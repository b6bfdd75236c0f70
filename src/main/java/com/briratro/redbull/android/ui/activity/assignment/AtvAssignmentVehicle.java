/*
 * Shows the vehicles offered for an assignment and lets the driver pick one. onCreate reads the
 * start time, vehicle list and registration from the launching intent. It copies the list into
 * assignedVehicles and builds a message with the date, time and registration filled in.
 * VehicleAdapter draws rows from that list and VehicleItemClickListener sends the chosen row; both
 * reach into this activity's package-private fields. Closing by button or back key clears the
 * session's offline flag and finishes without sending anything.
 */
package com.briratro.redbull.android.ui.activity.assignment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AtvAssignmentVehicle extends FmAbstractActivity {
	// Display
	private ListView listView;
	private View closeButton;
	private TextView titleView;
	private TextView messageView;

	/**
	 * Registration taken from the intent and shown in single quotes in the message.
	 */
	private String registration;
	/**
	 * Assignment start in milliseconds; VehicleItemClickListener turns it into the request's start
	 * time, so it must be set before a row is clicked.
	 */
	long startTime;

	private VehicleAdapter adapter;

	/**
	 * Current driver session, read by VehicleAdapter to highlight the session's vehicle and
	 * changed by both listeners.
	 */
	DriverSession driverSession;

	/**
	 * Backing list for the ListView, holding EventUploader items; VehicleAdapter and
	 * VehicleItemClickListener both index it by row position, so its order is the row order.
	 */
	List assignedVehicles = new ArrayList();

	private AdapterView.OnItemClickListener itemClickListener = new VehicleItemClickListener(this);

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			switch (requestCode) {
			// A child screen that returns RESULT_OK under request code 100 closes this screen too;
			// other codes or results leave it open.
			case 100:
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			// Obtains the logger, logs the exception and broadcasts the class name, the pattern
			// repeated in the other catch blocks of these screens.
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.page_assignment_vehicle);

			// With no current driver the screen forwards to login and finishes without reading the
			// extras.
			driverSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

			// if there is no driver then redirect to login
			if (driverSession == null) {
				final Intent intent = new Intent(this, AtvLogin.class);
				startActivity(intent);
				finish();
			} else {
				// -1 is the default when the extra is missing; a negative value, or a vehicles
				// extra that is not a List, makes the screen finish.
				final long anotherTimeValue = getIntent().getLongExtra("com.briratro.redbull.android.service.Assignment.StartTime", -1);

				final Serializable assignedVehiclesExtra = getIntent().getSerializableExtra("com.briratro.redbull.android.service.Assignment.Vehicles");
				registration = getIntent().getStringExtra("com.briratro.redbull.android.service.Assignment.Registration");

				if ((anotherTimeValue < 0) || !(assignedVehiclesExtra instanceof List)) {
					finish();
				}

				driverSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

				startTime = anotherTimeValue;

				final List assignedVehiclesList = (List) assignedVehiclesExtra;

				// The list is cleared before copying so it holds just this intent's vehicles; each
				// element is cast to EventUploader, so an element of another type throws into the
				// catch below.
				assignedVehicles.clear();
				for (final Object assignedVehicleItem : assignedVehiclesList) {
					assignedVehicles.add((EventUploader) assignedVehicleItem);
				}

				titleView = (TextView) findViewById(R.id.page_assignment_vehicle_title);
				messageView = (TextView) findViewById(R.id.page_assignment_vehicle_text);
				closeButton = findViewById(R.id.page_assignment_vehicle_close);
				closeButton.setOnClickListener(new VehicleCloseClickListener(this));

				listView = (ListView) findViewById(R.id.page_assignment_vehicle_listview);
				adapter = new VehicleAdapter(this);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
				listView.setFocusable(true);

				// Exactly one vehicle selects the singular title and text; zero or several use the
				// plural resources. Both branches fill the same three placeholders the same way.
				if (assignedVehicles.size() == 1) {
					titleView.setText(R.string.page_assignment_vehicle_title_one);

					final String message = getString(R.string.page_assignment_vehicle_text_one);

					// Time of day and short date both come from one UTC calendar conversion of the
					// same millisecond start time.
					final String assignmentTimeInfo = DateTimeUtils.formatTimeOfDay(DateTimeUtils
							.calendarFromMillisUtc(anotherTimeValue));

					final String assignmentDateInfo = DateTimeUtils.formatShortDate(DateTimeUtils
							.calendarFromMillisUtc(anotherTimeValue));

					// String.replace changes every occurrence of each placeholder and leaves the
					// text unchanged when one is absent; the registration is wrapped in quotes, so
					// ABC123 appears as 'ABC123'.
					final String messageFormatted = message.replace("[ASSIGNMENT_REGISTRATION]", "'" + registration + "'")
							.replace("[ASSIGNMENT_DATE]", assignmentDateInfo).replace("[ASSIGNMENT_TIME]", assignmentTimeInfo);

					messageView.setText(messageFormatted);

				} else {
					titleView.setText(R.string.page_assignment_vehicle_title);

					final String message = getString(R.string.page_assignment_vehicle_text);

					final String assignmentTimeInfo = DateTimeUtils.formatTimeOfDay(DateTimeUtils
							.calendarFromMillisUtc(anotherTimeValue));

					final String assignmentDateInfo = DateTimeUtils.formatShortDate(DateTimeUtils
							.calendarFromMillisUtc(anotherTimeValue));

					final String messageFormatted = message.replace("[ASSIGNMENT_REGISTRATION]", "'" + registration + "'")
							.replace("[ASSIGNMENT_DATE]", assignmentDateInfo).replace("[ASSIGNMENT_TIME]", assignmentTimeInfo);

					messageView.setText(messageFormatted);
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
		// Only the first back press (repeat count 0) is handled: like the close button it clears
		// the offline flag and finishes without sending a request. Other keys and repeats return
		// false, leaving the event unconsumed.
		boolean handled = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			driverSession.setOffline(false);
			finish();
			handled = true;
		}

		return handled;
	}

}
