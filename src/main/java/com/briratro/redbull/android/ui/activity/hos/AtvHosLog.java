/*
 * Shows a driver's duty-status records for one day, either as a list or as a graph, together with
 * the day's totals. onCreate needs a current driver. If the driver's current rule is missing or
 * incomplete, it opens AtvSetup with request code 103 and loads nothing until that screen returns
 * OK. Otherwise it works out the day bounds in the rule's zone and starts LogLoadTask. The static
 * helpers take the activity or a record list as arguments and turn records into filtered lists,
 * graph segments and displayed totals. The static graphMode and selectedDate are shared by every
 * instance, and selectedDate is also saved to the instance state bundle.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.CtrlDay;
import com.briratro.redbull.android.ui.control.CtrlHosGraph;
import com.briratro.redbull.android.ui.control.CtrlSwitch;
import com.briratro.redbull.android.ui.control.DirectionListener;
import com.briratro.redbull.android.ui.control.GraphEntry;
import com.briratro.redbull.android.ui.control.SwitchSelectListener;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

public class AtvHosLog extends AtvSliderNavigation {

    CtrlDay dayPicker;

    TextView onDutyText;
    TextView drivingText;
    TextView offDutyText;
    TextView sleeperBerthText;
    TextView mileageText;
    TextView sevenDayTotalText;
    TextView eightDayTotalText;
    TextView onDutyPlusDrivingText;

    private ListView statusList;
    private LinearLayout graphArea;
    CtrlHosGraph graph;
    private CtrlSwitch viewSwitch;

    DriverSession driver;
    List logs;
    LogStatusAdapter adapter;
    /**
     * Static, so the list or graph choice outlives a single activity instance; refreshViewMode
     * applies it to the views.
     */
    static boolean graphMode = false;
    /**
     * The day being shown. It is static and also restored from the saved bundle in onCreate, while
     * both onCreate and a setup result first rebuild it from the rule's zone entry.
     */
    static Calendar selectedDate;
    /**
     * The record that a returned remark is saved into; while this is null, a remark from request
     * 101 is dropped.
     */
    StatusRecord currentEntry;

    private AdapterView.OnItemClickListener itemClickListener = new LogItemClickListener(this);
    private DirectionListener dayChangeListener = new DateNavigationListener(this);
    private SwitchSelectListener switchListener = new ModeToggleListener(this);

    /**
     * Maps a status type to the row index used by the graph.
     * @param statusType
     * @return the row index, or -1 for an unknown type
     */
    private static int mapDutyStatus(int statusType) {
        // Status codes 3, 2, 4 and 1 map to rows 0, 1, 2 and 3; e.g. status 4 gives row 2. Any
        // other code, including the status 0 record built in buildGraphSegments, gives -1.
        int value = -1;
        if (statusType == 3) {
            value = 0;
        }
        else if (statusType == 2) {
            value = 1;
        }
        else if (statusType == 4) {
            value = 2;
        }
        else if (statusType == 1) {
            value = 3;
        }
        return value;
    }

    /**
     * Builds the graph segments for the records between start and end,
     * beginning with the status in effect at start.
     */
    static List buildGraphSegments(AtvHosLog activity, long start, long end, List records) {
        // The status in effect at start opens the day; when the driver has none, a new record with
        // status code 0 is used.
        StatusRecord first = activity.driver.getHosStatusAt(start);
        if (first == null) {
            first = new StatusRecord();
            first.setStatusCode(0);
        }
        // Its time is set to start so the first segment begins at the start of the day even if the
        // status began earlier. The record is changed in place and inserted at index 0 of the
        // caller's list, so records grows by one.
        first.setStatusTime(DateTimeUtils.calendarFromMillisUtc(start));
        records.add(0, first);
        List segments = new ArrayList();
        StatusRecord previous = null;
        int idx = 0;
        // Each record after the first closes a segment for the previous status, running from the
        // previous record's time to this one's. E.g. records at start, start+2h and start+5h, with
        // end at start+24h and the user clock past end, give segments of 2h, 3h and 19h.
        while (idx < records.size()) {
            StatusRecord current = (StatusRecord) records.get(idx);
            if (previous != null) {
                GraphEntry segment = new GraphEntry();
                segment.setRow(mapDutyStatus(previous.getStatusCode()));
                segment.setDuration(current.getStatusTime().getTimeInMillis() - previous.getStatusTime().getTimeInMillis());
                // Only status 1 can be highlighted, and only when its waiting time equals 1; the
                // final segment follows the same rule.
                if (previous.getStatusCode() == 1) {
                    segment.setHighlighted(previous.getWaitingTime() == 1);
                } else {
                    segment.setHighlighted(false);
                }
                segments.add(segment);
            }
            if (idx == records.size() - 1) {
                // The last segment runs until now, but not past the end of the day.
                GraphEntry segment = new GraphEntry();
                segment.setRow(mapDutyStatus(current.getStatusCode()));
                long now = DateTimeUtils.getUserTimeMillis(activity.getApplicationContext());
                if (now > end) {
                    segment.setDuration(end - current.getStatusTime().getTimeInMillis());
                } else {
                    segment.setDuration(now - current.getStatusTime().getTimeInMillis());
                }
                if (current.getStatusCode() == 1) {
                    segment.setHighlighted(current.getWaitingTime() == 1);
                } else {
                    segment.setHighlighted(false);
                }
                segments.add(segment);
            }
            idx++;
            previous = current;
        }
        return segments;
    }

    /**
     * Keeps, in order, the records whose automated value is 0 or 1, in a new list; the input list
     * is not changed.
     */
    static List filterByStateZeroOrOne(List records) {
        List result = new ArrayList();
        for (StatusRecord record : (List<StatusRecord>) records) {
            if (record.getAutomated() != 0 && record.getAutomated() != 1) {
                continue;
            }
            result.add(record);
        }
        return result;
    }

    /**
     * Each duration goes through formatHoursMinutes; the on duty plus driving figure is the sum of
     * the two values passed in.
     */
    static void showTotals(AtvHosLog activity, long onDuty, long driving, long offDuty, long sleeperBerth,
                           double distanceKm, long sevenDayTotal, long eightDayTotal) {
        activity.onDutyText.setText(DateTimeUtils.formatHoursMinutes(onDuty));
        activity.drivingText.setText(DateTimeUtils.formatHoursMinutes(driving));
        activity.offDutyText.setText(DateTimeUtils.formatHoursMinutes(offDuty));
        activity.sleeperBerthText.setText(DateTimeUtils.formatHoursMinutes(sleeperBerth));
        activity.onDutyPlusDrivingText.setText(DateTimeUtils.formatHoursMinutes(onDuty + driving));
        activity.sevenDayTotalText.setText(DateTimeUtils.formatHoursMinutes(sevenDayTotal));
        activity.eightDayTotalText.setText(DateTimeUtils.formatHoursMinutes(eightDayTotal));
        // kilometres to miles
        activity.mileageText.setText(String.valueOf((int) (0.621371192 * distanceKm)) + " "
                + activity.getString(R.string.page_hos_dashboard_miles));
    }

    /**
     * Keeps, in order, only the records whose automated value is 0.
     */
    static List filterByStateZero(List records) {
        List result = new ArrayList();
        for (StatusRecord record : (List<StatusRecord>) records) {
            if (record.getAutomated() == 0) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Keeps records with state 0 or 3 where the status changes or a remark first appears.
     */
    static List collapseStatusChanges(List records) {
        List result = new ArrayList();
        StatusRecord previous = null;
        for (StatusRecord record : (List<StatusRecord>) records) {
            // Records with any other automated value are skipped, and record is set to previous,
            // so on the next pass previous still points at the last record with state 0 or 3.
            if (record.getAutomated() != 0 && record.getAutomated() != 3) {
                record = previous;
            } else if (previous == null || previous.getStatusCode() != record.getStatusCode()
                    || previous.getStatusCode() == 1 && record.getStatusCode() == 1 && previous.getWaitingTime() != record.getWaitingTime()
                    || (previous.getDriverName() == null || previous.getDriverName().equals("")) && record.getDriverName() != null && !record.getDriverName().equals("")) {
                // A record is kept when it is the first with state 0 or 3, when its status code
                // differs from previous, when both are status 1 with different waiting times, or
                // when previous has a null or empty driver name and this one has a non-empty name.
                // Here previous is the last record with state 0 or 3, whether kept or not. E.g.
                // status codes 1, 1, 2 with equal waiting times keep the first and third.
                result.add(record);
            }
            previous = record;
        }
        return result;
    }

    /**
     * Copies the records whose automated value is 0 into a new list, in order.
     */
    static List copyStateZeroRecords(List records) {
        List result = new ArrayList();
        for (StatusRecord record : (List<StatusRecord>) records) {
            if (record.getAutomated() == 0) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * In graph mode the graph area shows, the list is gone and only the switch's left side is
     * enabled; list mode does the reverse. The side matching the current mode is always disabled.
     */
    final void refreshViewMode() {
        if (graphMode) {
            graphArea.setVisibility(View.VISIBLE);
            viewSwitch.setLeftEnabled(true);
            statusList.setVisibility(View.GONE);
            viewSwitch.setRightEnabled(false);
        }
        else {
            graphArea.setVisibility(View.GONE);
            viewSwitch.setLeftEnabled(false);
            statusList.setVisibility(View.VISIBLE);
            viewSwitch.setRightEnabled(true);
        }
    }

    @Override
    protected final Class getActivityClass() {
        // Returns the runtime class, so a subclass reports itself rather than AtvHosLog.
        return this.getClass();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        try {

            // Results other than RESULT_OK skip both branches but still reach
            // super.onActivityResult.
            if (resultCode == RESULT_OK) {
                // 101 returns from the remark screen: the remark is saved into currentEntry in
                // the background. Nothing happens if no entry was chosen or no remark came back.
                if (requestCode == 101) {
                    final String remark = result.getStringExtra(AtvHosRemark.EXTRA_REMARK);
                    if (remark != null && currentEntry != null) {
                        new RemarkSaveTask(this, (byte) 0).execute(remark);
                    }
                } else if (requestCode == 103) {
                    // Request 103 returns from AtvSetup; the switch was disabled while setup was
                    // required.
                    viewSwitch.setEnabled(true);

                    // The zone entry comes from the current rule's getResetHours value.
                    // selectedDate is rebuilt from it, replacing any earlier day.
                    RuleEntry ruleEntry = DateTimeUtils.findZoneByIdOrDefault(this.getApplicationContext(), driver.getCurrentRule().getResetHours());
                    selectedDate = DateTimeUtils.applyZoneDstOffset(ruleEntry);
                    // The day runs from 00:00 of selectedDate to 00:00 the next day. Both bounds
                    // are converted with shiftFromZoneTime before LogLoadTask loads the records
                    // between them, while the picker text is formatted in the rule's zone.
                    Calendar startDate = DateTimeUtils.setTimeOfDay((Calendar) selectedDate.clone(), 0, 0);

                    Calendar endDate = (Calendar) startDate.clone();
                    endDate.add(Calendar.DAY_OF_MONTH, 1);

                    long startDateInBaseTime = DateTimeUtils.shiftFromZoneTime(startDate, ruleEntry).getTimeInMillis();
                    long endDateInBaseTime = DateTimeUtils.shiftFromZoneTime(endDate, ruleEntry).getTimeInMillis();

                    String selecedDateInRuleTz = DateTimeUtils.formatMonthDayInZone(DateTimeUtils.shiftToZoneTime(selectedDate, ruleEntry), ruleEntry);

                    dayPicker.setDateText(selecedDateInRuleTz);
                    new LogLoadTask(this, startDateInBaseTime, endDateInBaseTime).execute();
                }
            }

            super.onActivityResult(requestCode, resultCode, result);
        } catch (Exception ex) {
            AppLogger.getInstance(this.getApplicationContext())
                     .errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The layout is set before super.onCreate, so it is already in place while the base
            // class's onCreate runs.
            this.setContentView(R.layout.page_hos_log);
            super.onCreate(savedInstanceState);
            driver = DataManager.getInstance(this.getApplicationContext()).getCurrentDriver();
            if (driver == null) {
                Intent i = new Intent();
                i.setClass(this, AtvLogin.class);
                startActivity(i);
                finish();
            } else {
                String title = getString(R.string.nav_menu_group_driver_log_dot_log);
                // The title ends with the driver's device id.
                title += ": " + driver.getDeviceId();
                super.setActionBarTitle(title);

                dayPicker = (CtrlDay) this.findViewById(R.id.page_hos_log_date);
                dayPicker.setListener(dayChangeListener);

                onDutyText = (TextView) this.findViewById(R.id.page_hos_log_on_duty);
                drivingText = (TextView) this.findViewById(R.id.page_hos_log_driving);
                offDutyText = (TextView) this.findViewById(R.id.page_hos_log_off_duty);
                sleeperBerthText = (TextView) this.findViewById(R.id.page_hos_log_sleeper_berth);
                mileageText = (TextView) this.findViewById(R.id.page_hos_log_mileage);
                sevenDayTotalText = (TextView) this.findViewById(R.id.page_hos_log_7_day_total);
                eightDayTotalText = (TextView) this.findViewById(R.id.page_hos_log_8_day_total);
                onDutyPlusDrivingText = (TextView) this.findViewById(R.id.page_hos_log_on_duty_plus_driving);

                logs = new ArrayList();

                this.statusList = (ListView) findViewById(R.id.page_hos_log_statuslist);
                adapter = new LogStatusAdapter(this);
                this.statusList.setAdapter(adapter);
                this.statusList.setOnItemClickListener(itemClickListener);
                statusList.setFocusable(true);

                this.graphArea = (LinearLayout) findViewById(R.id.page_hos_log_graph_area);
                this.graph = (CtrlHosGraph) this.findViewById(R.id.page_hos_log_graph);
                this.viewSwitch = (CtrlSwitch) this.findViewById(R.id.page_hos_log_switch);
                this.viewSwitch.setLeftText(this.getString(R.string.page_hos_log_log));
                this.viewSwitch.setRightText(this.getString(R.string.page_hos_log_graph));
                this.viewSwitch.setListener(switchListener);

                // A missing or incomplete rule sends the driver to setup under request code 103;
                // loading then continues in onActivityResult.
                if (driver.getCurrentRule() == null
                    || driver.getCurrentRule().isComplete() == false) {
                    viewSwitch.setEnabled(false);
                    Intent intent = new Intent();
                    intent.setClass(this, AtvSetup.class);
                    startActivityForResult(intent, 103);
                } else {
                    viewSwitch.setEnabled(true);

                    RuleEntry ruleEntry = DateTimeUtils.findZoneByIdOrDefault(this.getApplicationContext(), driver.getCurrentRule().getResetHours());
                    selectedDate = DateTimeUtils.applyZoneDstOffset(ruleEntry);

                    // A saved day replaces the computed one, so a recreated screen reopens on the
                    // same day.
                    if (savedInstanceState != null) {
                        long selectedDateTime = savedInstanceState.getLong("selected_date");
                        selectedDate.setTimeInMillis(selectedDateTime);
                    }

                    // The day bounds are worked out the same way as in onActivityResult.
                    Calendar startDate = DateTimeUtils.setTimeOfDay((Calendar) selectedDate.clone(), 0, 0);

                    Calendar endDate = (Calendar) startDate.clone();
                    endDate.add(Calendar.DAY_OF_MONTH, 1);

                    long startDateInBaseTime = DateTimeUtils.shiftFromZoneTime(startDate, ruleEntry).getTimeInMillis();
                    long endDateInBaseTime = DateTimeUtils.shiftFromZoneTime(endDate, ruleEntry).getTimeInMillis();

                    String selecedDateInRuleTz = DateTimeUtils.formatMonthDayInZone(DateTimeUtils.shiftToZoneTime(selectedDate, ruleEntry), ruleEntry);

                    dayPicker.setDateText(selecedDateInRuleTz);
                    new LogLoadTask(this, startDateInBaseTime, endDateInBaseTime).execute();
                }
            }
        } catch(Exception ex) {
            AppLogger.getInstance(this.getApplicationContext())
                     .errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handleDone = false;

        // Only the first back-press event is handled; any other key returns false without calling
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
            // When the slider content is visible, the back press calls sliderPanel.open() instead
            // of leaving the screen.
            if (sliderPanel!= null && sliderPanel.isContentVisible()) {
                sliderPanel.open();
            }
            else {
                AppUIShareData app = (AppUIShareData) getApplication();
                Stack screenStack = app.getScreenStack();

                // With one entry, the class on top is started again without popping it. With more,
                // the top is popped and the new top started; e.g. [A, B] pops B and starts A. An
                // empty stack does nothing, yet the event still counts as handled.
                if (screenStack.size() == 1) {
                    Class activityClass = (Class) screenStack.peek();
                    final Intent aHome = new Intent();

                    aHome.setClass(this, activityClass);
                    startActivity(aHome);
                    finish();
                }
                else if (screenStack.size() > 1) {
                    screenStack.pop();
                    final Intent aHome = new Intent();

                    aHome.setClass(this, (Class)screenStack.peek());
                    startActivity(aHome);
                    finish();
                }
            }
            handleDone = true;
        }

        return handleDone;
    }

    @Override
    protected void onResume() {
        try{
            super.onResume();

            // Reapplies graphMode to the views each time the screen comes back to the foreground.
            refreshViewMode();

        }
        catch(Exception ex){
            AppLogger.getInstance(this.getApplicationContext())
                     .errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "selected_date", which onCreate reads back only on the path where the rule
        // is complete.
        if (selectedDate != null) {
            outState.putLong("selected_date", selectedDate.getTimeInMillis());
        }
    }

}
