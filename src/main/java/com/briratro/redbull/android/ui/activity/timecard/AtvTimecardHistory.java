/*
 * Shows one driver's timecard for a selected day inside a configured history window: break, worked
 * and rest totals plus an event list. onCreate checks for a driver session, derives startDate from
 * QTY_DAY_TC_HISTORY_RANGE and loads the selected day. It then attaches HistoryAdapter and starts
 * HistoryLoadTask. loadTimecard turns the day's events from buildTimecard into currentTimecard,
 * the shared state that updateDurations reads. buildTimecard walks back one day at a time over
 * empty days so the last earlier event carries into the start of the shown day. onResume schedules
 * refreshTask and registers the update receiver, and onPause undoes both.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.data.timecard.TimecardCycle;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.CtrlDay;
import com.briratro.redbull.android.ui.control.DirectionListener;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

public class AtvTimecardHistory extends AtvSliderNavigation {
    /**
     * Replaced on each successful loadTimecard; if loading throws before assignment, the earlier
     * value (null before the first load) stays and updateDurations reads it.
     */
    private TimecardCycle currentTimecard;

    /**
     * Filled in onCreate with the stored events of selectedDate.
     */
    List timecards;

    /**
     * Assigned only in onCreate, and only when a driver session exists.
     */
    private DataManager sessionManager = null;

    private DriverSession session;

    /**
     * Created with the activity, so it binds to the main thread's Looper and refreshTask runs on
     * the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Day whose timecard is shown; onCreate defaults it to the current time when still null.
     */
    Calendar selectedDate = null;

    /**
     * Midnight that opens the history window; buildTimecard never looks back past this day.
     */
    Calendar startDate = null;

    private DirectionListener dateListener = new DateSwipeListener(this);

    private Runnable refreshTask = new DayChangeChecker(this);

    /**
     * Registered in onResume and unregistered in onPause, so update broadcasts reach
     * updateReceiver only while the activity is in the foreground.
     */
    private IntentFilter updateFilter = new IntentFilter("com.briratro.redbull.android.service.SvcUpdateTimecard");

    private final BroadcastReceiver updateReceiver = new HistoryUpdateReceiver(this);

    CtrlDay dateControl;

    HistoryAdapter adapter;

    private TextView punchTimeView;

    private TextView breakDurationView;

    private TextView lunchDurationView;

    View progressView;

    private ListView historyList;

    /**
     * Keeps registerReceiver and unregisterReceiver paired; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * Runs on HistoryLoadTask's background thread: syncs the stored history when an update is due
     * (its broadcast reloads the list) and rebuilds the selected day.
     */
    final void refreshEntries() {
        if (TimecardActionCycle.isHistoryUpdateDue(getApplicationContext())) {
            TimecardActionCycle.syncHistory(getApplicationContext());
        }

        // Passes a copy because buildTimecard moves the calendar it receives back one day.
        loadTimecard(DateTimeUtils.copyCalendar(selectedDate));
    }

    /**
     * On success, leaves currentTimecard non-null; a day with no events anywhere in the window
     * gets an empty event list, so the totals and list still have something to show.
     */
    void loadTimecard(final Calendar date) {
        try {
            final TimecardActionCycle tempTimecard = buildTimecard(date);

            if (tempTimecard != null) {
                final List<TimecardEvent> events = tempTimecard.getEvents();

                if (events != null) {
                    // Only here are events combined with the driver id through buildCycle; the
                    // empty cases build a bare cycle instead.
                    currentTimecard = TimecardActionCycle.buildCycle(session.getDriverId(),
                            getApplicationContext(), events);
                } else {
                    currentTimecard = new TimecardActionCycle(getApplicationContext());
                    currentTimecard.setEvents(new ArrayList());
                }

            } else {
                currentTimecard = new TimecardActionCycle(getApplicationContext());
                currentTimecard.setEvents(new ArrayList());
            }
        } catch (final Exception ex) {

            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

    /**
     * Synchronized because it runs both on the UI thread (from onCreate) and on the background
     * thread (from refreshEntries). Returns null when neither this day nor any earlier day in the
     * window has events.
     */
    private synchronized TimecardActionCycle buildTimecard(Calendar date) {

        TimecardActionCycle temptimeCard = null;

        try {
            List<TimecardEvent> events = TimecardActionCycle.loadEvents(getApplicationContext(),
                    date);
            Calendar temp = DateTimeUtils.copyCalendar(date);
            temp.add(Calendar.DAY_OF_MONTH, -1);
            // temp2 is midnight of the day before date, the next day to inspect if this one is
            // empty.
            Calendar temp2 = DateTimeUtils.startOfDayCopy(temp);
            // True when date falls on startDate's day, the end of the look-back. Example: range 7
            // and today the 10th give startDate the 3rd at 00:00; for date on the 3rd, temp2 is
            // the 2nd at 00:00, which is before it.
            if (temp2.before(startDate)) {
                if (events != null) {
                    if (!events.isEmpty()) {
                        // temp2 now marks midnight of date itself, for comparison with the
                        // selected day.
                        temp2 = DateTimeUtils.startOfDayCopy(DateTimeUtils.copyCalendar(date));

                        Log.d("atvTimecardHistory",
                                "temp2-" + DateTimeUtils.formatLongDate(temp2));
                        Log.d("atvTimecardHistory",
                                "date" + DateTimeUtils.formatLongDate(selectedDate));

                        // When the first day of the window is the selected day itself, all its
                        // events are shown unchanged.
                        if (temp2.compareTo(DateTimeUtils.startOfDayCopy(selectedDate)) == 0) {
                            temptimeCard = new TimecardActionCycle(getApplicationContext());
                            temptimeCard.setEvents(events);
                        } else {
                            // Reached by recursion from a later empty day: only the day's last
                            // event is kept, moved to midnight of its own day; each caller then
                            // moves it forward one day.
                            TimecardEvent event = events.get((events.size() - 1));
                            events = new ArrayList<TimecardEvent>();
                            event.setTime(DateTimeUtils.startOfDayCopy(event.getTime()));
                            events.add(event);
                            temptimeCard = new TimecardActionCycle(getApplicationContext());
                            temptimeCard.setEvents(events);
                        }
                    }
                }

            } else {
                if ((events == null) || events.size() == 0) {
                    // No events on this day: carry the previous day's last event over to the start of this day
                    temptimeCard = buildTimecard(temp2);

                    // Nothing earlier in the window, so this day stays null and loadTimecard falls
                    // back to an empty cycle.
                    if ((temptimeCard == null) || (temptimeCard.getEvents() == null)
                            || (temptimeCard.getEvents().size() <= 0)) {
                        temptimeCard = null;
                    } else {
                        events = new ArrayList<TimecardEvent>();
                        TimecardEvent event = (TimecardEvent) temptimeCard.getEvents().get(
                                temptimeCard.getEvents().size() - 1);

                        // Example: selected day the 5th and the 4th are empty, and the 3rd
                        // (startDate) ends at 15:00. The 3rd returns that event at 3rd 00:00, the
                        // 4th moves it to 4th 00:00, and the 5th to 5th 00:00.
                        Calendar last = DateTimeUtils.copyCalendar(event.getTime());
                        last.add(Calendar.DAY_OF_MONTH, 1);
                        event.setTime(DateTimeUtils.startOfDayCopy(last));
                        events.add(event);
                        temptimeCard = new TimecardActionCycle(getApplicationContext());
                        temptimeCard.setEvents(events);
                    }
                } else {
                    // A day with events returns all of them; for intermediate days the caller uses
                    // only the last.
                    temptimeCard = new TimecardActionCycle(getApplicationContext());
                    temptimeCard.setEvents(events);
                }

            }
            // Mutates the caller's calendar, so every caller passes a copy; the recursive call
            // receives the freshly built temp2.
            date.add(Calendar.DAY_OF_MONTH, -1);
        } catch (final Exception ex) {

            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
        return temptimeCard;
    }

    /**
     * Sets TextViews, so it must run on the UI thread; a null currentTimecard ends in the catch
     * block and leaves the old text in place.
     */
    final void updateDurations() {
        try {
            final String breakDuration = currentTimecard.getBreakTime(true, false);
            final String punchTime = currentTimecard.getWorkedTime(true, false);
            final String lunchDuration = currentTimecard.getRestTime(true, false);

            // A total of "23h 59m" is shown as "24h 00m", so a status that covers the whole day
            // reads as a full day. Break time goes to breakDurationView, worked time to
            // punchTimeView and rest time to lunchDurationView.
            final String dailyOnDutyLoc = breakDuration.equals("23h 59m") ? "24h 00m"
                    : breakDuration;
            final String dailyOnOffDutyLoc = punchTime.equals("23h 59m") ? "24h 00m" : punchTime;
            final String dailyPerDutyLoc = lunchDuration.equals("23h 59m") ? "24h 00m"
                    : lunchDuration;

            breakDurationView.setText(dailyOnDutyLoc);
            punchTimeView.setText(dailyOnOffDutyLoc);
            lunchDurationView.setText(dailyPerDutyLoc);
        } catch (final Exception ex) {

            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(this.getApplicationContext(),
                    AtvTimecardHistory.class.getName());
        }
    }

    @Override
    protected final Class getActivityClass() {
        // Returns the runtime class, so a subclass reports itself to the navigation base.
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.page_timecard_history);
            super.onCreate(savedInstanceState);
            super.setActionBarTitle(getString(R.string.nav_menu_group_time_card_history));

            session = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

            // Without a driver the login screen opens and the remaining fields stay null; onResume
            // checks session for the same reason.
            if (session == null) {
                startActivity(new Intent(this, AtvLogin.class));
                finish();
            } else {
                breakDurationView = (TextView) findViewById(R.id.page_timecard_history_break_duration_value);
                punchTimeView = (TextView) findViewById(R.id.page_timecard_history_punch_time_value);
                lunchDurationView = (TextView) findViewById(R.id.page_timecard_history_lunch_duration_value);

                progressView = findViewById(R.id.control_action_bar_progress);
                progressView.setVisibility(View.INVISIBLE);
                sessionManager = DataManager.getInstance(getApplicationContext());

                // Example: a value of 7 puts startDate at midnight seven days before today.
                final int histPrev = AssetConfig.getInstance(getApplicationContext()).getInt(
                        "QTY_DAY_TC_HISTORY_RANGE");
                startDate = Calendar.getInstance();
                startDate.add(Calendar.DAY_OF_MONTH, -histPrev);
                startDate = DateTimeUtils.startOfDayCopy(startDate);
                if (sessionManager.getCurrentDriver() == null) {
                    startActivity(new Intent(this, AtvLogin.class));
                }

                if (selectedDate == null) {
                    selectedDate = Calendar.getInstance();
                }

                dateControl = (CtrlDay) findViewById(R.id.page_timecard_history_date_control);
                dateControl.setListener(dateListener);

                timecards = TimecardActionCycle.loadEvents(getApplicationContext(), selectedDate);
                // Loads synchronously on the UI thread so the totals appear at once, before
                // HistoryLoadTask refreshes them.
                loadTimecard(DateTimeUtils.copyCalendar(selectedDate));
                historyList = (ListView) findViewById(R.id.page_timecard_history_list);
                adapter = new HistoryAdapter(this);
                historyList.setAdapter(adapter);

                updateDurations();
                final HistoryLoadTask task = new HistoryLoadTask(this);
                task.execute();
            }

        } catch (final Exception ex) {

            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try {
            // Menu.FIRST is the id that onOptionsItemSelected checks for the refresh item.
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,
                    getString(R.string.page_timecard_menu_refresh));
        } catch (final Exception ex) {

            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending refreshTask so it does not run after the activity is gone.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // With the slider's content showing, the back key opens the slider instead of leaving
            // the screen.
            if ((this.sliderPanel != null) && (this.sliderPanel.isContentVisible())) {
                this.sliderPanel.open();
            } else {
                final Stack<Class> temp = ((AppUIShareData) (getApplication())).getScreenStack();
                // With one screen on the stack, it is restarted without popping it; with an empty
                // stack, nothing is started or finished.
                if (temp.size() == 1) {
                    final Class activityClass = temp.peek();
                    final Intent intent = new Intent();
                    intent.setClass(this, activityClass);
                    this.startActivity(intent);
                    this.finish();
                } else if (temp.size() > 1) {
                    // Pops this screen and starts the one now on top.
                    temp.pop();
                    final Intent intent = new Intent();
                    intent.setClass(this, temp.peek());
                    this.startActivity(intent);
                    this.finish();
                }
            }

            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            switch (item.getItemId()) {
                case Menu.FIRST: {
                    // Refreshes only when an update is due; otherwise a message tells the user the
                    // refresh is not yet available.
                    if (TimecardActionCycle
                            .isHistoryUpdateDue(AtvTimecardHistory.this.getApplicationContext())) {
                        final HistoryLoadTask task = new HistoryLoadTask(this);
                        task.execute();
                    } else {
                        AppUtils.showMessage(this,
                                getString(R.string.page_timecard_refresh_in));
                    }
                    break;
                }
            }
        } catch (final Exception ex) {

            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Stops the timer and the receiver while paused; onResume restarts both.
            handler.removeCallbacks(refreshTask);
            if (receiverRegistered) {
                unregisterReceiver(updateReceiver);
                receiverRegistered = false;
            }
        } catch (final Exception ex) {

            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Without a current driver onCreate set nothing up, so there is nothing to resume.
            if (session == null) {
                return;
            }
            // For a session that is neither paused nor offline, this screen gives way to
            // AtvRegistration. Removing it from the stack before pushing keeps a single entry on
            // top.
            if ((!session.isPaused()) && (!session.isOffline())) {
                ((AppUIShareData) this.getApplication()).getScreenStack().remove(
                        AtvRegistration.class);
                ((AppUIShareData) this.getApplication()).getScreenStack().push(
                        AtvRegistration.class);
                final Intent i = new Intent();
                i.setClass(this, AtvRegistration.class);
                this.startActivity(i);
            }
            handler.removeCallbacks(refreshTask);
            // Clearing first leaves at most one pending refreshTask, which runs 100 ms after each
            // resume.
            handler.postDelayed(refreshTask, 100);

            if (!receiverRegistered) {
                receiverRegistered = true;
                registerReceiver(updateReceiver, updateFilter);
            }
        } catch (final Exception ex) {

            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

}
