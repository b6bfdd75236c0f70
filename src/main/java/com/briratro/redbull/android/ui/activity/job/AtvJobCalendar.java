/*
 * Shows a month calendar of jobs for the signed-in driver, made of a weekday header row, a month
 * navigation control and a flingable month grid. onCreate first checks for a driver session and
 * sends the user to login if there is none. Otherwise it builds the header labels, attaches
 * listeners to the month view, picks the selected date from saved state or an intent epoch, and
 * syncs the month control. onResume may start AtvRegistration, then registers the update receiver
 * and posts a refresh message to the handler, and onPause unregisters the receiver. Results from
 * child screens are passed back as this activity's own result, and the back key moves through a
 * screen stack kept on the application object.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;
import com.briratro.redbull.android.ui.activity.calendar.CalendarExtras;
import com.briratro.redbull.android.ui.activity.calendar.FlingableMonthView;
import com.briratro.redbull.android.ui.activity.calendar.PeriodBrowsingActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.CtrlMonth;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Stack;

public class AtvJobCalendar
        extends PeriodBrowsingActivity {
    /**
     * Message code posted to the handler on every resume; what it triggers is decided in
     * CalendarHandler.
     */
    int refreshMessage = 0;
    FlingableMonthView monthView;
    LinearLayout weekdayHeader;
    CtrlMonth monthController;
    /**
     * Starts empty and is passed to monthView.setEntries in onCreate.
     */
    List events = new ArrayList<>();
    /**
     * The date to select when the screen is built, which defaults to now; onCreate overwrites it
     * from saved state or the intent epoch.
     */
    private java.util.Calendar calendar = new java.util.GregorianCalendar();

    DriverSession session;

    /**
     * Only broadcasts with this action reach updateReceiver, which is registered just between
     * onResume and onPause.
     */
    private IntentFilter updateFilter = new IntentFilter(
            "com.briratro.redbull.android.service.SvcUpdateJobs");

    /**
     * Final, so the exact instance registered in onResume is the one unregistered in onPause.
     */
    private final BroadcastReceiver updateReceiver = new UpdateReceiver(this);

    static void noOp() {

    }

    final Handler handler = new CalendarHandler(this);

    /**
     * Add column labels for weekday names to weekdayHeader LinearLayout.
     */
    private void addWeekdayLabels(LinearLayout weekdayHeader) {
        // Zero width with weight 1 makes the seven labels share the row width equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        java.util.Calendar tmpCal = java.util.Calendar.getInstance();
        // Moves to the locale's first weekday so the labels start on the same day that
        // highlightWeekday's index math assumes.
        tmpCal.set(java.util.Calendar.DAY_OF_WEEK, tmpCal.getFirstDayOfWeek());

        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(this);
            // The two flags use separate bits, so adding them gives the same value as OR-ing them,
            // which centres the text both ways.
            tv.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
            tv.setTypeface(Typeface.DEFAULT_BOLD);

            // weekdayFormat is inherited from PeriodBrowsingActivity.
            tv.setText(weekdayFormat.format(tmpCal.getTime()));
            weekdayHeader.addView(tv, layoutParams);
            // Rolling changes only the weekday and keeps the week, so seven passes produce each
            // weekday once, in order from the first day.
            tmpCal.roll(java.util.Calendar.DAY_OF_WEEK, 1);
        }

    }

    /**
     * Shows the given month in the month control.
     */
    final void updateMonth(java.util.Calendar weekNumber) {
        // monthController is still null before onCreate finds it, and stays null when onCreate
        // sent the user to login.
        if (monthController != null && weekNumber != null) {
            monthController.setDate(weekNumber);
        }
    }

    /**
     * Colours the header label for the given date's weekday and resets all the others; a null date
     * leaves the index at -1, which matches no label, so nothing is highlighted.
     */
    final void highlightWeekday(java.util.Date selectedDate) {
        int selectedWeekDay = -1;

        if (selectedDate != null) {
            java.util.Calendar cal = java.util.Calendar.getInstance();

            cal.setTime(selectedDate);
            // This is an index into the header labels. With Sunday as the first day (1), a
            // Wednesday (4) gives 3, the fourth label; with Monday first, a Sunday wraps to 6.
            selectedWeekDay = (cal.get(java.util.Calendar.DAY_OF_WEEK) -
                    cal.getFirstDayOfWeek() + 7) % 7;
        }

        for (int i = 0; i < weekdayHeader.getChildCount(); i++) {
            TextView tv = (TextView) weekdayHeader.getChildAt(i);

            if (selectedWeekDay == i) {
                tv.setTextColor(getResources().getColor(R.color.weekday_highlight));
            } else {
                tv.setTextColor(
                        getResources().getColor(android.R.color.secondary_text_dark));
            }
        }
    }

    /**
     * Only RESULT_OK replies are handled; any other result leaves this screen open, and a null
     * data intent throws inside the try and is logged and broadcast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        // -1 stands for a reply that carries no job id.
                        long jobId = data.getLongExtra("_id", -1L);

                        long date = data.getLongExtra(CalendarExtras.EXTRA_EPOCH, 0);

                        Intent result = new Intent();

                        result.putExtra("_id", jobId);

                        // The default of 0 means "no epoch", so the date text and epoch are added
                        // only when the child actually sent one.
                        if (date != 0L) {
                            result.putExtra(CalendarExtras.EXTRA_DATE_TEXT,
                                    dateFormat.format(new Date(date)));

                            result.putExtra(CalendarExtras.EXTRA_EPOCH, date);
                        }

                        setResult(RESULT_OK, result);

                        finish();
                    } catch (Exception e) {
                        AppLogger.getInstance(getApplicationContext());
                        AppLogger.errorWithThrowable("Exception caught",
                                e);
                        AppUtils.broadcastException(getApplicationContext(),
                                this.getClass().getName());
                    }
                    // Returning here keeps request code 1 from running the code 2 branch.
                    return;
                case 2:
                    try {
                        // Request code 2 passes back only the job id, with no date.
                        long jobId = data.getLongExtra("_id", -1L);

                        Intent result = new Intent();

                        result.putExtra("_id", jobId);

                        setResult(RESULT_OK, result);

                        finish();
                    } catch (Exception e) {
                        AppLogger.getInstance(getApplicationContext());
                        AppLogger.errorWithThrowable("Exception caught",
                                e);
                        AppUtils.broadcastException(getApplicationContext(),
                                this.getClass().getName());
                    }

                // Case 2 falls through to here, and this only breaks.
                default:
                    break;
            }
        }
    }

    @Override
    protected final Class getActivityClass() {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.page_job_calendar);

            super.onCreate(savedInstanceState);

            super.setTitle(getString(R.string.nav_menu_group_work_order_calendar));

            session = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

            // With no driver, the view fields stay null; updateMonth and onSaveInstanceState both
            // check for null before using them.
            if (session == null) {
                Intent login = new Intent(this, AtvLogin.class);
                startActivity(login);
                finish();
            } else {
                weekdayHeader = (LinearLayout) findViewById(R.id.weekdays_header);
                addWeekdayLabels(weekdayHeader);

                monthView = (FlingableMonthView) findViewById(R.id.full_month);
                // Event counts are shown unless the caller explicitly passes false.
                monthView.displayOptions.showEventCount = getIntent()
                        .getBooleanExtra("org.openintents.calendarpicker.intent.extra.SHOW_EVENT_COUNT",
                                true);

                monthView.setCalendarDateChangeListener(new CalendarDateChangeListener(this));

                monthView.setDateSelectListener(new DateSelectListener(this));

                monthView.setNoOpDateSelectListener(new NoOpDateSelectListener(this));

                monthView.setResetCalendarDateListener(new ResetCalendarDateListener(this));

                monthView.setDateSelectOpenListListener(new DateSelectOpenListListener(this));

                registerForContextMenu(monthView);

                // Saved state takes priority over the intent epoch. When neither is present,
                // calendar keeps the current time.
                if (savedInstanceState != null) {
                    long epoch = savedInstanceState.getLong("BUNDLE_CALENDAR_EPOCH");
                    calendar.setTimeInMillis(epoch);
                } else if (getIntent().hasExtra(CalendarExtras.EXTRA_EPOCH)){
                    calendar.setTimeInMillis(getIntent().getLongExtra(CalendarExtras.EXTRA_EPOCH, calendar.getTimeInMillis()));
                }

                monthView.setEntries(events);
                monthView.setSelectedDate(calendar.getTime());

                monthController = (CtrlMonth) findViewById(R.id.page_job_calendar_month);
                // The control first takes the view's displayed month; updateMonth below then sets
                // it again from calendar.
                monthController.setDate(monthView.getDisplayedCalendar());
                monthController.setListener(new CalendarNavigationListener(this));

                updateMonth(calendar);
            }
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(),
                    this.getClass().getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (monthView != null) {
            // Saves the displayed month rather than the selected date, so after recreation
            // onCreate selects the displayed calendar's time.
            savedInstanceState.putLong("BUNDLE_CALENDAR_EPOCH", monthView.getDisplayedCalendar()
                    .getTimeInMillis());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press acts; held-key repeats are still consumed, because result
                // is set to true below.
                if (event.getRepeatCount() == 0) {
                    // While the slider content is visible, back calls open() on the slider instead
                    // of leaving the screen.
                    if (sliderPanel != null && sliderPanel.isContentVisible()) {
                        sliderPanel.open();
                    } else {
                        Stack<Class<?>> backPages = ((AppUIShareData) getApplication()).getScreenStack();

                        // With one entry the activity goes to it without popping. With more, it
                        // pops the top and goes to the new top. With an empty stack nothing
                        // happens, but the key is still consumed.
                        if (backPages.size() == 1) {
                            Class<?> nextActivity = backPages.peek();

                            Intent intent = new Intent();
                            intent.setClass(this, nextActivity);
                            startActivity(intent);
                            finish();
                        } else if (backPages.size() > 1) {
                            backPages.pop();

                            Intent intent = new Intent();
                            intent.setClass(this, backPages.peek());
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // D-pad keys are always consumed here, even when they only change the selection.
                result = true;

                java.util.Date date = monthView.getSelectedDate();

                // With nothing selected, the first press only focuses the displayed month's date
                // instead of moving.
                if (date == null) {
                    monthView.focusDate(monthView.getDisplayedCalendar().getTime());
                } else {
                    java.util.Calendar date_cal = new GregorianCalendar();
                    date_cal.setTime(date);

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Up and down move one row (7 days). Calendar.add carries across
                            // months and years, so 3 January minus 7 gives 27 December of the year
                            // before.
                            date_cal.add(java.util.Calendar.DAY_OF_MONTH, -7);
                            monthView.setSelectedDate(date_cal.getTime());
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            date_cal.add(java.util.Calendar.DAY_OF_MONTH, 7);
                            monthView.setSelectedDate(date_cal.getTime());
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            date_cal.add(java.util.Calendar.DAY_OF_MONTH, -1);
                            monthView.setSelectedDate(date_cal.getTime());
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            date_cal.add(java.util.Calendar.DAY_OF_MONTH, 1);
                            monthView.setSelectedDate(date_cal.getTime());
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if (date != null) {
                                // Center opens the currently selected date in the month view.
                                monthView.openDate(date);
                            }
                            break;
                    }
                }
                break;
            default:
                // All other keys go to the superclass.
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();

            // Unregistering a receiver that was never registered (if onResume failed before
            // registering) throws IllegalArgumentException, which is caught and logged here.
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(),
                    this.getClass().getName());
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            // When the session is neither paused nor offline, AtvRegistration is removed and
            // pushed back, so it sits once on top of the stack, and is then started. This method
            // still goes on to register the receiver.
            if (!session.isPaused() && !session.isOffline()) {
                ((AppUIShareData) getApplication()).getScreenStack().remove(AtvRegistration.class);
                ((AppUIShareData) getApplication()).getScreenStack().push(
                        AtvRegistration.class);

                Intent intent = new Intent();
                intent.setClass(this, AtvRegistration.class);
                startActivity(intent);
            }

            registerReceiver(updateReceiver, updateFilter);

            // Posted on every resume, so the handler runs its refresh each time the screen comes
            // back.
            handler.sendEmptyMessage(refreshMessage);
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(),
                    this.getClass().getName());
        }
    }
}
