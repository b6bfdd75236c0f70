/*
 * Lets the driver enter a shipping document id and a start and end date, keeping the date range in
 * two calendars built from the current rule's zone. onCreate first sends the driver to login when
 * there is no driver session or no current rule. Otherwise it attaches one click listener to the
 * two date buttons and the add button, and builds both calendars from a single zoned calendar. It
 * then either restores their times from saved state or stretches them across the whole current
 * day. onCreateDialog hands out date pickers for ids 0 and 1, and onSaveInstanceState writes the
 * two times under the same keys onCreate reads back.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Calendar;

/**
 * Activity to add shipping document.
 */
public class AtvShippingDocAdd extends AtvSliderNavigation {
    // Class members
    DriverSession userSession;
    EditText docIdEdit;
    /**
     * Lower bound of the range; on a fresh start it is midnight of the current day in the rule's
     * zone.
     */
    Calendar startCalendar;
    /**
     * Upper bound; on a fresh start it is the last millisecond of the same day, 23:59:59.999.
     */
    Calendar endCalendar;
    Button startDateButton;
    Button endDateButton;
    Button addButton;
    TextView startDateLabel;
    TextView endDateLabel;

    // Listeners

    private DatePickerDialog.OnDateSetListener startDateListener = new ShippingDocStartDateListener(this);
    /**
     * Each picker gets its own listener, so a picked date can be told apart as a start or an end
     * date; both listeners are given this activity.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new ShippingDocEndDateListener(this);
    /**
     * Shared by both date buttons and the add button, as wired in onCreate.
     */
    private View.OnClickListener dateButtonClickListener = new ShippingDocAddClickListener(this);
    @Override
    protected final Class getActivityClass() {
        return this.getClass();
    }

    /**
     * Override onCreate
     */
    @Override
    protected void onCreate(Bundle inState) {
        // Any exception during setup is logged and broadcast with this class name. Fields assigned
        // after the failing step then stay null.
        try {
            // Set Layout

            this.setContentView(R.layout.page_hos_shipping_doc_add);

            // Sliding Navigation & Action Bar Setup
            super.onCreate(inState);
            super.setActionBarTitle(this.getString(R.string.page_hos_setup_add_shipping_title));

            // Get current driver session
            this.userSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

            // Check if app is initialized
            if (this.userSession == null || this.userSession.getCurrentRule() == null) {
                // Login is started and this activity finishes, so the calendars and labels stay
                // unset.
                Intent intent = new Intent(this, AtvLogin.class);
                this.startActivity(intent);
                this.finish();
                return;
            }

            // Init fields

            this.docIdEdit = (EditText) this.findViewById(R.id.page_hos_shipping_doc_add_id);
            this.startDateButton = (Button) findViewById(R.id.page_hos_setup_add_shipping_start_date_button);
            startDateButton.setOnClickListener(dateButtonClickListener);
            this.endDateButton = (Button) findViewById(R.id.page_hos_setup_add_shipping_end_date_button);
            endDateButton.setOnClickListener(dateButtonClickListener);
            this.addButton = (Button) this.findViewById(R.id.page_hos_setup_add_shipping_add);
            this.addButton.setOnClickListener(dateButtonClickListener);

            /**
             * Init timezone info and date calendars
             */

            // Get rule info

            RuleEntry rule = DateTimeUtils.findZoneByIdOrDefault(getApplicationContext(),
                    userSession.getCurrentRule().getResetHours());

            // Init calendar object

            Calendar calendar = DateTimeUtils.applyZoneDstOffset(rule);
            // Both calendars are clones of one zoned calendar, so they share its zone and its
            // starting instant, but setting one does not move the other.
            this.startCalendar = (Calendar) calendar.clone();
            this.endCalendar = (Calendar) calendar.clone();

            // inState is non-null only when the activity is being recreated, and then the saved
            // times replace the fresh ones. getLong returns 0 for a missing key, which would put a
            // calendar at the epoch.
            if (inState != null) {

                // Restore calendar object in case intent is destroyed by system due to low memory

                this.startCalendar.setTimeInMillis(inState.getLong("shipping_start_time"));
                this.endCalendar.setTimeInMillis(inState.getLong("shipping_end_time"));
            } else {

                // Normalize calendar objects

                this.startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                this.startCalendar.set(Calendar.MINUTE, 0);
                this.startCalendar.set(Calendar.SECOND, 0);
                this.startCalendar.set(Calendar.MILLISECOND, 0);

                // For any day D, the start becomes D 00:00:00.000 and the end D 23:59:59.999, so
                // the default range covers exactly that one day.
                this.endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                this.endCalendar.set(Calendar.MINUTE, 59);
                this.endCalendar.set(Calendar.SECOND, 59);
                this.endCalendar.set(Calendar.MILLISECOND, 999);
            }

            // Init labels

            this.startDateLabel = (TextView) this.findViewById(R.id.page_hos_setup_add_shipping_start_date_label);
            // The labels are formatted with the same rule the calendars were built from, so the
            // day they show matches that zone.
            this.startDateLabel.setText(DateTimeUtils.formatNumericDateInZone(startCalendar, rule));
            this.endDateLabel = (TextView) this.findViewById(R.id.page_hos_setup_add_shipping_end_date_label);
            this.endDateLabel.setText(DateTimeUtils.formatNumericDateInZone(endCalendar, rule));

        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
        }
    }

    /**
     * Override onCreateDialog
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Both pickers open on today's date in the device's default zone, not on the values held
        // in startCalendar or endCalendar.
        final Calendar cal = Calendar.getInstance();

        switch (id) {
            // Id 0 builds the start-date picker and id 1 the end-date picker. Any other id yields
            // null, so no dialog is created for it.
            case 0 :

                // Start date dialog

                return new DatePickerDialog(this, startDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            case 1 :

                // End date dialog

                return new DatePickerDialog(this, endDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            default:

                return null;
        }
    }

    /**
     * Override onKeyDown
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, is handled. If the slider content is
        // visible the panel opens and the key is consumed; otherwise the default back handling
        // runs. Other keys and repeated presses return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(this.sliderPanel != null && this.sliderPanel.isContentVisible()) {
                this.sliderPanel.open();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    /**
     * Override onSaveInstanceState
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle out) {
        // The parent state is saved first. The two times are added only when both calendars exist,
        // which they do not after an early login redirect or an exception thrown before they were
        // built.
        super.onSaveInstanceState(out);

        // Save calendar object if intent is destroyed by system due to low memory

        if (this.startCalendar != null && this.endCalendar != null) {
            out.putLong("shipping_start_time", this.startCalendar.getTimeInMillis());
            out.putLong("shipping_end_time", this.endCalendar.getTimeInMillis());
        }
    }

}
