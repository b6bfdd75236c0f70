/*
 * Shows a driver's current timecard status as two ring charts and a set of text fields. It turns
 * the timecard's events into contiguous time slots, caps them at 24 hours, and splits them between
 * an inner chart for the first 12 hours and an outer chart for the next 12. buildDaySegments calls
 * buildSegmentsAt and then trims, splits and pads the slots. refreshDashboard colors those slots,
 * sorts them into the charts and fills in the status, start time and the worked, break and rest
 * totals. onResume gives the driver a new timecard, refreshes, posts a tick runnable and registers
 * two broadcast receivers, and onPause removes them again. Request codes 501–503 chain the status
 * popup, the status picker and the summary screens.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.CtrlTimecardStatus;
import com.briratro.redbull.android.ui.control.PieChartView;
import com.briratro.redbull.android.ui.control.PieSlice;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Most view fields and assignment are set in onCreate only when a current driver exists, and the
 * later callbacks read them without checking.
 */
public class AtvTimecardStatus extends AtvSliderNavigation {
	
	// Statics
	private static final int COLOR_CYAN = Color.rgb(0, 255, 255);
	/**
	 * Slice colors keyed by slot code in refreshDashboard: cyan for 1, coral for 3, amber for 5,
	 * near black for the -2 filler that pads the first 12 hours, and dark gray for -3. Any other
	 * code gets color 0.
	 */
	private static final int COLOR_CORAL = Color.rgb(255, 107, 64);
	private static final int COLOR_AMBER = Color.rgb(255, 153, 0);
	private static final int COLOR_NEAR_BLACK = Color.rgb(17, 17, 17);
	private static final int COLOR_DARK_GRAY = Color.rgb(37, 37, 37);

	// UI variables
	private LinearLayout innerPieLayout;
	/**
	 * innerPieLayout holds the 0–12 hour chart and this layout the 12–24 hour chart. Each refresh
	 * empties both and adds a new PieChartView to each.
	 */
	private LinearLayout outerPieLayout;

	private CtrlTimecardStatus statusControl;
	private TextView timeSinceValue;
	private TextView timeSinceLabel;
	/**
	 * Package-private, unlike the fields around them, so code in the same package can reach these
	 * duration views. They show --:--:-- until a refresh fills them.
	 */
	TextView durationValue;
	TextView punchedInDuration;
	TextView breakDuration;
	TextView lunchDuration;

	private TextView assignedToValue;
	/**
	 * Shown by updateAssignedTo when the session is paused and hidden when it is offline.
	 */
	private Button assignedChangeButton;

	// Data/logic variables
	DataManager dataManager;
	/**
	 * The current driver session, read once in onCreate. When it is null the activity goes to
	 * login and finishes, and the view fields stay unset.
	 */
	private DriverSession assignment;

	/**
	 * Registered together with assignmentCompleteReceiver in onResume.
	 */
	private IntentFilter assignmentCompleteFilter = new IntentFilter("com.briratro.redbull.android.AssignmentComplete");

	/**
	 * Created along with the activity and bound to the looper of the thread that creates it.
	 * refreshRunnable is posted on it and removed in onPause and onDestroy.
	 */
	Handler handler = new Handler();
	/**
	 * Click handlers built with this activity and attached in onCreate to statusControl and
	 * assignedChangeButton.
	 */
	private View.OnClickListener statusClickListener = new StatusPopupClickListener(this);
	private View.OnClickListener assignedChangeClickListener = new RegistrationClickListener(this);

	/**
	 * Returns the slots from the first event up to now, capped at 24 hours. The slot that crosses
	 * the 12-hour mark is split so that each ring gets whole slots. If the slots cover less than
	 * 12 hours, a -2 filler slot pads the rest. On any exception the method logs and broadcasts
	 * it, then returns the slots gathered so far.
	 */
	private List<StatusSlot> buildDaySegments(List<TimecardEvent> input) {
		List<StatusSlot> returnVal = new ArrayList<StatusSlot>();
		try {
			Calendar currentDate = Calendar.getInstance();

			// build the initial timeline
			List<StatusSlot> currentSlots = buildSegmentsAt(input, currentDate);
			if (currentSlots.size() > 0) {
				// boundary twelve hours after the start of the first slot
				Calendar startOfHalfDay = DateTimeUtils.copyCalendar(currentSlots.get(0).startTime);
				// The start of the piece split off at 12 hours. This point is exact because
				// buildSegmentsAt yields contiguous slots: a first slot starting at 06:00 gives
				// 18:00. Also, 12*60*60*1000 = 43,200,000 fits in an int.
				startOfHalfDay.add(Calendar.MILLISECOND, 12 * 60 * 60 * 1000);

				// total duration of the slots processed so far
				long accumulatedTime = 0;

				// slot crossing the 12 hour mark and the amount of it past that mark
				int lastItemIndexAtHalf = -1;
				// oneHalfAmountStored is the part of the crossing slot that lies past 12 hours.
				// timeLeft is the gap up to 12 hours when all the slots together fall short.
				int oneHalfAmountStored = 0;
				int timeLeft = 0;

				// check each slot to trim by any boundaries
				for (int i = 0; i < currentSlots.size(); i++) {
					StatusSlot slot = currentSlots.get(i);
					// The test uses the total before this slot is added. So the slot that reaches
					// past 24 hours is still kept but cut, and every later slot is dropped.
					// Example: a running total of 20h plus a 6h slot gives 26h, so that slot is
					// cut by 2h to 4h.
					if (accumulatedTime < (12 * 2) * 60 * 60 * 1000) {
						// add this segment's duration to the total duration
						accumulatedTime += slot.durationMillis;

						// Only the first slot to pass 12 hours is recorded. Example: slots of 5h
						// and 9h give 14h at index 1, with 2h past the mark.
						if (lastItemIndexAtHalf == -1 && accumulatedTime > (12 * 60 * 60 * 1000)) {
							lastItemIndexAtHalf = i;
							oneHalfAmountStored = (int) (accumulatedTime - (12 * 60 * 60 * 1000));
						}
						if (accumulatedTime > 2 * (12 * 60 * 60 * 1000)) {
							slot.durationMillis -= accumulatedTime - (2 * (12 * 60 * 60 * 1000));
						}
						returnVal.add(slot);
					}
					// Computed once, after the last slot, and only when the grand total is under
					// 12 hours, in which case no split happens. Example: a 9h total leaves 3h.
					if (i == currentSlots.size() - 1) {
						if (accumulatedTime < 12 * 60 * 60 * 1000) {
							timeLeft = (int) (12 * 60 * 60 * 1000 - accumulatedTime);
						}
					}
				}

				if (lastItemIndexAtHalf != -1) {
					// split the record that crosses the one-half boundary
					StatusSlot half = currentSlots.get(lastItemIndexAtHalf);
					// half is the same object already in returnVal, so shortening it here changes
					// the listed slot. In the 5h/9h example it drops to 7h and a new 2h slot
					// follows it.
					half.durationMillis -= oneHalfAmountStored;

					// add a new slot for the remaining duration after the 1/2 boundary
					StatusSlot newSlot = new StatusSlot(this);
					newSlot.startTime = startOfHalfDay;
					newSlot.code = half.code;
					newSlot.durationMillis = oneHalfAmountStored;
					// The total before the crossing slot was at most 12 hours, so it passed the
					// 24-hour test and indexOf finds it. The new piece is placed right after it.
					returnVal.add(returnVal.indexOf(half) + 1, newSlot);
				}

				if (timeLeft > 0) { // fill the rest of the first 12 hours with an empty slot
					StatusSlot last = returnVal.get(returnVal.size() - 1);
					StatusSlot newSlot = new StatusSlot(this);
					newSlot.startTime = DateTimeUtils.copyCalendar(last.startTime);
					// The filler starts where the last slot ends and takes code -2, which
					// refreshDashboard draws near black.
					newSlot.startTime.add(Calendar.MILLISECOND, (int) last.durationMillis);
					newSlot.durationMillis = timeLeft;
					newSlot.code = -2;
					returnVal.add(newSlot);
				}
			}
		} catch (Exception exc) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", exc);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
		return returnVal;
	}

	/**
	 * Turns the events into contiguous slots that end at futureDate. A single event gives one slot
	 * coded from 1, running from that event to futureDate, whatever the event's type. With more
	 * events, each event after the first closes a slot that starts at the previous event and takes
	 * its code from the closing event's type. An empty list yields no slots.
	 */
	private List<StatusSlot> buildSegmentsAt(List<TimecardEvent> input, Calendar futureDate) {
		List<StatusSlot> returnVal = new ArrayList<StatusSlot>();
		try {
			if (input.size() == 1) {
				TimecardEvent firstEvent = input.get(0);
				StatusSlot slot = new StatusSlot(this);
				slot.code = StatusSlot.mapDayCode(1);
				slot.startTime = DateTimeUtils.toDefaultZone(firstEvent.getTime());
				slot.durationMillis = futureDate.getTimeInMillis() - slot.startTime.getTimeInMillis();
				returnVal.add(slot);
			} else {
				for (int i = 0; i < input.size(); i++) {
					TimecardEvent item = input.get(i);
					Calendar recordTime = DateTimeUtils.toDefaultZone(item.getTime());

					if (i == 0) {
						// The first event only opens the first slot and closes none.
						continue;
					}

					if (i == input.size() - 1) {
						StatusSlot slot = new StatusSlot(this);
						Calendar previousTime = DateTimeUtils.toDefaultZone(input.get(i - 1).getTime());
						slot.code = StatusSlot.mapDayCode(item.getType());
						slot.startTime = previousTime;
						slot.durationMillis = recordTime.getTimeInMillis() - slot.startTime.getTimeInMillis();
						returnVal.add(slot);

						// the state after the last event lasts until futureDate
						slot = new StatusSlot(this);
						// After the last event, a trailing slot runs to futureDate unless the
						// event type is 2. Types 1, 4 and 6 map from 1, type 3 from 4, and type 5
						// from 6. Any other type leaves the slot's code at its default.
						if (item.getType() != 2) {
							if (item.getType() == 1 || item.getType() == 4 || item.getType() == 6) {
								slot.code = StatusSlot.mapDayCode(1);
							} else if (item.getType() == 3) {
								slot.code = StatusSlot.mapDayCode(4);
							} else if (item.getType() == 5) {
								slot.code = StatusSlot.mapDayCode(6);
							}
							slot.startTime = recordTime;
							slot.durationMillis = futureDate.getTimeInMillis() - recordTime.getTimeInMillis();
							returnVal.add(slot);
						}
					} else {
						StatusSlot slot = new StatusSlot(this);
						Calendar previousTime = DateTimeUtils.toDefaultZone(input.get(i - 1).getTime());
						slot.code = StatusSlot.mapDayCode(item.getType());
						slot.startTime = previousTime;
						slot.durationMillis = recordTime.getTimeInMillis() - slot.startTime.getTimeInMillis();
						returnVal.add(slot);
					}
				}
			}
		} catch (Exception exc) {
			// Unlike the other handlers here, this one broadcasts the failure without logging it,
			// then returns the slots built so far.
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
		return returnVal;
	}

	/**
	 * Finds the assigned-to view again on each call and needs assignedChangeButton from onCreate.
	 * When offline it shows the pending text and hides the button. When paused it shows the
	 * not-driving text if the vehicle id equals that string, otherwise the trailer id, and shows
	 * the button. Any other state leaves both as they were.
	 */
	final void updateAssignedTo() {
		assignedToValue = (TextView) findViewById(R.id.page_timecard_status_assigned_to_value);
		if (assignment.isOffline()) {
			// set current assignment's vehicle to PENDING
			assignedToValue.setText(R.string.page_misc_home_pending);
			// hide CHANGE
			assignedChangeButton.setVisibility(View.GONE);
		} else if (assignment.isPaused()) {
			if (getString(R.string.page_misc_home_not_driving).equals(assignment.getVehicleId())) {
				assignedToValue.setText(getString(R.string.page_assignment_registration_text_not_driving));
			} else {
				assignedToValue.setText(assignment.getTrailerId());
			}
			assignedChangeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both parts do nothing when there is no current driver or timecard. They sit in separate try
	 * blocks, so a chart failure still lets the text update, unless reporting that failure also
	 * throws.
	 */
	final void refreshDashboard() {
		try {
			if (dataManager.getCurrentDriver() != null && dataManager.getCurrentDriver().getTimecard(getApplicationContext()) != null) {
				// retrieve all data in today's segment
				List<StatusSlot> segments = buildDaySegments(dataManager.getCurrentDriver().getTimecard(getApplicationContext()).getEvents());

				List<PieSlice> innerSemi = new ArrayList<PieSlice>();
				List<PieSlice> outerSemi = new ArrayList<PieSlice>();

				long accumulatedTime = 0;
				for (StatusSlot segment : segments) {
					// prepare UI slice
					PieSlice slice = new PieSlice();
					// The running total includes this slot and decides which ring the slot goes
					// to.
					accumulatedTime += segment.durationMillis;
					int color = 0;
					switch (segment.code) {
						case -3:
							color = COLOR_DARK_GRAY;
							break;
						case -2:
							color = COLOR_NEAR_BLACK;
							break;
						case 1:
							color = COLOR_CYAN;
							break;
						case 3:
							color = COLOR_CORAL;
							break;
						case 5:
							color = COLOR_AMBER;
							break;
						default:
							break;
					}
					slice.color = color;
					// The fraction is of a full 12-hour ring, so a 3-hour slot gives 0.25. Slices
					// whose running total is at most 12h go to the inner ring and those up to 24h
					// to the outer ring; any beyond that are dropped. Since the crossing slot was
					// split, no slot spans both rings.
					slice.fraction = (float) (segment.durationMillis * 1f / (12d * 60 * 60 * 1000));

					// add the slice to the proper pie chart
					if (accumulatedTime <= (12 * 60 * 60 * 1000)) {
						// first layer 0-12
						innerSemi.add(slice);
					} else if (accumulatedTime > (12 * 60 * 60 * 1000) && accumulatedTime <= 2 * (12 * 60 * 60 * 1000)) {
						// second layer 12-24
						outerSemi.add(slice);
					}
				}

				// Both charts start at the first slot's position on a 12-hour dial. The reference
				// is midnight when the hour is 12 or less, and noon otherwise. Example: 07:30
				// gives 7.5/12*360 = 225, which becomes 135 after the 90-degree offset. 15:00
				// gives 90, which becomes 0.
				if (segments.size() > 0) {
					// determine starting angle, based on time of day
					StatusSlot firstSlot = segments.get(0);

					Calendar slotStartDate = firstSlot.startTime;

					Calendar currentDate = Calendar.getInstance();
					// Seeded from the slot start, so any field that set() leaves alone, such as
					// the milliseconds, matches the start.
					currentDate.setTimeInMillis(slotStartDate.getTimeInMillis());

					if (slotStartDate.get(Calendar.HOUR_OF_DAY) <= 12) { // up to noon, start at beginning of day (12:00 am)
						currentDate.set(slotStartDate.get(Calendar.YEAR), slotStartDate.get(Calendar.MONTH), slotStartDate.get(Calendar.DATE), 0, 0, 0);
					} else { // afternoon, start at noon (12:00 pm)
						currentDate.set(slotStartDate.get(Calendar.YEAR), slotStartDate.get(Calendar.MONTH), slotStartDate.get(Calendar.DATE), 0, 0, 0);
						currentDate.set(Calendar.HOUR_OF_DAY, 12);
					}
					float startAngle = (float) ((firstSlot.startTime.getTimeInMillis() - currentDate.getTimeInMillis()) * 1d / (12 * 60 * 60 * 1000) * 360);
					startAngle -= 90;

					// populate UI with charts
					PieChartView outerPie = new PieChartView(this, outerSemi, startAngle);
					// Old charts are removed before the new ones are added, so repeated refreshes
					// never stack views.
					this.outerPieLayout.removeAllViews();
					this.outerPieLayout.addView(outerPie);

					PieChartView innerPie = new PieChartView(this, innerSemi, startAngle);
					this.innerPieLayout.removeAllViews();
					this.innerPieLayout.addView(innerPie);
				}
			}
		} catch (Exception exc) {
			try {
				AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", exc);
				AppUtils.broadcastException(getApplicationContext(), getClass().getName());
			} catch (Exception logExc) {
				// logging failed: report that failure and skip the status text update
				AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", logExc);
				AppUtils.broadcastException(getApplicationContext(), getClass().getName());
				// Returning here skips the status text block. After a chart failure that was
				// reported normally, that block still runs.
				return;
			}
		}

		try {
			if (dataManager.getCurrentDriver() != null && dataManager.getCurrentDriver().getTimecard(getApplicationContext()) != null) {
				// Update status info text fields
				TimecardActionCycle currentDutyCycle = dataManager.getCurrentDriver().getTimecard(getApplicationContext());
				TimecardEvent lastTimecardEvent = currentDutyCycle.getLastEvent();
				// With no events, a blank event of type -1 is used, so the popup text, the
				// start-time fields and the totals still update.
				if (lastTimecardEvent == null) {
					lastTimecardEvent = new TimecardEvent();
					lastTimecardEvent.setType(-1);
				}
				statusControl.setText(AppUtils.getTimecardPopupText(getApplicationContext(), lastTimecardEvent.getType()));

				Calendar startCalendar = null;
				int statusCode = lastTimecardEvent.getType();
				timeSinceLabel.setVisibility(View.VISIBLE);
				// Types 1, 4 and 6 take the cycle start, type 3 the last break and type 5 the last
				// rest. Type -1 clears and hides the field. Any other type keeps the label visible
				// and leaves the old text in place.
				if (statusCode == 1 || statusCode == 4 || statusCode == 6) {
					startCalendar = DateTimeUtils.toDefaultZone(currentDutyCycle.getStartTime());
				} else if (statusCode == 3) {
					startCalendar = DateTimeUtils.toDefaultZone(currentDutyCycle.getLastBreakTime());
				} else if (statusCode == 5) {
					startCalendar = DateTimeUtils.toDefaultZone(currentDutyCycle.getLastRestTime());
				} else if (statusCode == -1) {
					this.timeSinceValue.setText("");
					this.timeSinceLabel.setVisibility(View.INVISIBLE);
				}

				if (startCalendar != null) {
					Date startDate = startCalendar.getTime();
					java.text.DateFormat dateFormat = DateFormat.getDateFormat(getApplicationContext());
					java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getApplicationContext());

					// Shown as the locale's date format and time format joined by three spaces.
					this.timeSinceValue.setText(dateFormat.format(startDate) + "   " + timeFormat.format(startDate));
				}

				// The totals are refreshed here, and the tick updates one of them between
				// refreshes.
				punchedInDuration.setText(currentDutyCycle.getWorkedTime(false, true));
				breakDuration.setText(currentDutyCycle.getBreakTime(false, true));
				lunchDuration.setText(currentDutyCycle.getRestTime(false, true));
			}
		} catch (Exception exc) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", exc);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}

	// shows the running duration of the current status and copies it to the matching total
	void updateDurationValue() {
		// The status comes from the last event, or -1 when there is none. Types 1, 4 and 6 read
		// worked time, 3 the current break and 5 the current rest. Any other code, or a missing
		// driver or timecard, shows --:--:--.
		try {
			if (dataManager.getCurrentDriver() != null && dataManager.getCurrentDriver().getTimecard(getApplicationContext()) != null) {
				TimecardActionCycle currentDutyCycle = dataManager.getCurrentDriver().getTimecard(getApplicationContext());
				TimecardEvent lastTimecardEvent = currentDutyCycle.getLastEvent();
				int statusCode = -1;
				if (lastTimecardEvent != null) {
					statusCode = lastTimecardEvent.getType();
				}
				if (statusCode == 1 || statusCode == 4 || statusCode == 6) {
					durationValue.setText(currentDutyCycle.getWorkedTime(false, true));
					punchedInDuration.setText(durationValue.getText());
				} else if (statusCode == 3) {
					durationValue.setText(currentDutyCycle.getCurrentBreakElapsed());
					breakDuration.setText(durationValue.getText());
				} else if (statusCode == 5) {
					durationValue.setText(currentDutyCycle.getCurrentRestElapsed());
					lunchDuration.setText(durationValue.getText());
				} else {
					durationValue.setText("--:--:--");
				}
			} else {
				durationValue.setText("--:--:--");
			}
		} catch (Exception exc) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", exc);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}

	@Override
	protected final Class<?> getActivityClass() {
		// Returns the runtime class, so a subclass reports itself rather than this class.
		return this.getClass();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
				// Picker result: refresh first. Unless the picker was cancelled, a rule set of 2
				// opens the summary as request 502 and then resets the rule set to -1.
				case 501:
					refreshDashboard();
					if (resultCode != RESULT_CANCELED) {
						if (((AppUIShareData) getApplication()).getRuleSet() == 2) {
							Intent intent = new Intent();
							intent.setClass(this, AtvTimecardSummary.class);
							this.startActivityForResult(intent, 502);
							((AppUIShareData) getApplication()).setRuleSet(-1);
						}
					}

					break;
				// After the summary, the driver gets a new TimecardActionCycle and the charts are
				// redrawn.
				case 502:
					dataManager.getCurrentDriver().setTimecard(new TimecardActionCycle(getApplicationContext()));
					refreshDashboard();
					break;
				// Status popup result: an action other than -1 is stored as the rule set, the
				// shared date is set to now, and the picker opens as request 501.
				case 503:
					if (resultCode == RESULT_OK) {
						int ruleSet = data.getIntExtra(AtvTimecardStatusPopup.EXTRA_ACTION, -1);
						if (ruleSet != -1) {
							((AppUIShareData) getApplication()).setRuleSet(ruleSet);
							// prepare SlideTime picker date
							((AppUIShareData) this.getApplication()).setDate(Calendar.getInstance());
							startActivityForResult(new Intent(this, AtvTimecardStatusPicker.class), 501);
						}
					}
					break;
				default:
					break;
			}
			// The base class sees every result, but only after the handling above, and not at all
			// if that handling throws.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception exc) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", exc);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.page_timecard_status);
			super.onCreate(savedInstanceState);
			super.setActionBarTitle(getString(R.string.nav_menu_group_time_card_status));

			dataManager = DataManager.getInstance(getApplicationContext());
			assignment = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
			// verify when session data is not linked to current active assignment
			if (assignment == null) {
				// session data is invalid; rebounce with login page
				startActivity(new Intent(this, AtvLogin.class));
				// Without a driver session, the login screen is started and this activity ends
				// before any view fields are looked up.
				finish();
			} else {
				innerPieLayout = (LinearLayout) findViewById(R.id.page_timecard_dashboard_inner_pie);
				outerPieLayout = (LinearLayout) findViewById(R.id.page_timecard_dashboard_outer_pie);

				statusControl = (CtrlTimecardStatus) findViewById(R.id.page_timecard_status_control);
				statusControl.setOnClickListener(statusClickListener);

				timeSinceValue = (TextView) findViewById(R.id.page_timecard_status_time_since_value);
				timeSinceValue.setText("");
				timeSinceLabel = (TextView) findViewById(R.id.page_timecard_status_time_since);
				durationValue = (TextView) findViewById(R.id.page_timecard_status_duration_value);
				punchedInDuration = (TextView) findViewById(R.id.page_timecard_status_punchedin_duration);
				breakDuration = (TextView) findViewById(R.id.page_timecard_status_break_duration);
				lunchDuration = (TextView) findViewById(R.id.page_timecard_status_lunch_duration);
				assignedChangeButton = (Button) findViewById(R.id.page_timecard_status_assigned_change);
				assignedChangeButton.setOnClickListener(assignedChangeClickListener);

				// Placeholders until the first refresh or tick. Only the three totals get the
				// digital font below.
				durationValue.setText("--:--:--");

				punchedInDuration.setText("--:--:--");
				breakDuration.setText("--:--:--");
				lunchDuration.setText("--:--:--");

				AppUtils.applyDigitalFont(this, punchedInDuration);
				AppUtils.applyDigitalFont(this, breakDuration);
				AppUtils.applyDigitalFont(this, lunchDuration);
			}
		} catch (Exception exc) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", exc);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the runnable is not run after destruction.
		handler.removeCallbacks(refreshRunnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the slider content is visible, back opens the slider panel instead of leaving.
			if (sliderPanel != null && sliderPanel.isContentVisible()) {
				sliderPanel.open();
			} else {
				Stack<Class<?>> stack = ((AppUIShareData) this.getApplication()).getScreenStack();
				// With one entry on the screen stack, that screen is started again and this one
				// finishes. With more, the top entry is popped and the new top is started. An
				// empty stack does nothing.
				if (stack.size() == 1) {
					// only one screen left: show it again
					Class<?> c = stack.peek();
					Intent intent = new Intent();
					intent.setClass(this, c);
					startActivity(intent);
					this.finish();
				} else if (stack.size() > 1) {
					// room to back-pedal
					stack.pop();
					Intent intent = new Intent();
					intent.setClass(this, stack.peek());
					startActivity(intent);
					this.finish();
				}
			}
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		// Back returns false in every branch; other keys return the base class result.
		return retVal;
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// Stops ticks and both receivers while the screen is hidden, and onResume restores
			// them. An exception in either unregister call skips the flag reset.
			handler.removeCallbacks(refreshRunnable);
			unregisterReceiver(timecardUpdateReceiver);
			unregisterReceiver(assignmentCompleteReceiver);
			receiversRegistered2 = false;
		} catch (Exception exc) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", exc);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			updateAssignedTo();
			// When the assignment is neither paused nor offline, AtvRegistration is moved to the
			// top of the screen stack and started. Removing before pushing keeps a single entry
			// for it.
			if (!assignment.isPaused() && !assignment.isOffline()) {
				// update current stack
				((AppUIShareData) this.getApplication()).getScreenStack().remove(AtvRegistration.class);
				((AppUIShareData) this.getApplication()).getScreenStack().push(AtvRegistration.class);
				Intent intent = new Intent();
				intent.setClass(this, AtvRegistration.class);
				startActivity(intent);
			}
			if (dataManager.getCurrentDriver() != null) {
				// Each resume replaces the driver's timecard with a new TimecardActionCycle before
				// redrawing.
				dataManager.getCurrentDriver().setTimecard(new TimecardActionCycle(getApplicationContext()));
				refreshDashboard();
			}
			
			// reconnect to handler with refresh runnable
			// listen to time-card updates
			handler.removeCallbacks(refreshRunnable);
			// Removing first keeps at most one tick pending, and the first tick runs 100 ms after
			// resume.
			handler.postDelayed(refreshRunnable, 100);
			// The flag stops the two receivers from being registered twice, and onPause clears it.
			if (!receiversRegistered2) {
				receiversRegistered2 = true;
				registerReceiver(timecardUpdateReceiver, timecardUpdateFilter);
				registerReceiver(assignmentCompleteReceiver, assignmentCompleteFilter);
			}
		} catch (Exception exc) {
			AppLogger.getInstance(getApplicationContext()).errorWithThrowable("Exception caught", exc);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}

	int pendingValue = 0;
	
	/**
	 * Posted on handler in onResume and removed in onPause and onDestroy.
	 */
	private Runnable refreshRunnable = new StatusTickRunnable(this);

	/**
	 * True between registration in onResume and unregistration in onPause.
	 */
	private boolean receiversRegistered2 = false;

	/**
	 * Action for the timecard update broadcast handled by timecardUpdateReceiver.
	 */
	private IntentFilter timecardUpdateFilter = 
			new IntentFilter("com.briratro.redbull.android.service.SvcUpdateTimecard");
	/**
	 * Both receivers are created with this activity and registered only while it is resumed.
	 */
	private final BroadcastReceiver timecardUpdateReceiver = new StatusUpdateReceiver(this);

	private final BroadcastReceiver assignmentCompleteReceiver = 
			new StatusRefreshReceiver(this);
}
