/*
 * A six-page setup wizard in a ViewFlipper that fills the driver's current RuleRecord (dailyLog).
 * The pages cover carrier name and USDOT number, a seven or eight day choice, a start hour, a time
 * zone picked from radio buttons built at runtime, truck and trailer numbers, and a list of
 * shipping references. onCreate loads the current driver, or sends the user to login when there is
 * none, and wires the views. It then either restores the page and any pending remove dialog from
 * the saved Bundle, or calls populateForm to jump to the earliest page still missing data. The
 * progress bar width follows the displayed page: onCreate sets it from the page index and
 * updateProgressBar moves it one step at a time. Shipping references live in dailyLog's breaks
 * list, which onActivityResult, removeShippingDoc and the adapter all work on, while next, back
 * and add clicks all go to one SetupClickListener.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.hos.Period;
import com.briratro.redbull.android.data.hos.PeriodHistory;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class AtvSetup extends AtvSliderNavigation
{
    /**
     * Signed-in driver session from DataManager; when it is null, onCreate leaves every view field
     * unset.
     */
    DriverSession driver;
    Button nextButton;
    Button backButton;
    Button addShippingRefButton;
    View progressBar;
    ViewFlipper pageFlipper;
    /**
     * Screen size category read in onCreate; 1 selects the phone progress bar sizes and any other
     * value selects the larger ones.
     */
    int layoutMode;
    ProgressDialog progressDialog;

    /**
     * The RuleRecord being edited. It is the object returned by driver.getCurrentRule(), or a new
     * record that onCreate attaches to the driver, so edits made through it change the session's
     * record.
     */
    RuleRecord dailyLog;

    // Pages 1 and 5
    EditText truckNumber;
    EditText trailerNumber;
    EditText carrierName;
    EditText usdotNumber;

    // Page 2
    RadioButton sevenDaysButton;
    /**
     * Hidden in onCreate when the driver's rule set type is 4 or 5.
     */
    private RadioButton eightDaysButton;

    // Page 3
    TimePicker startHour;

    // Page 4
    RadioGroup timezoneGroup;

    // Page 6
    SetupShippingAdapter shippingAdapter;
    private ListView shippingListView;

    // Confirm remove dialog
    SetupRemoveConfirmListener removeCallback;
    /**
     * Set when onCreate shows the remove confirmation again after a restore; onSaveInstanceState
     * dismisses it while it shows on page index 5.
     */
    AlertDialog confirmDialog;

    // Click listener shared by the navigation buttons and the add button
    private View.OnClickListener clickListener = new SetupClickListener(this);

    /**
     Removes a shipping reference from the daily log and runs the update task with a copy
     of the current daily log holding the remaining references.
     */
    void removeShippingDoc(Period doc)
    {
        // This is the live list inside dailyLog's breaks, so the removal changes dailyLog before
        // the save task runs. dailyLog must already have breaks here. remove matches by equals,
        // and a Period that is not in the list leaves it unchanged.
        List docs = dailyLog.getBreaks().getPeriods();
        docs.remove(doc);

        // The copied record gets a new PeriodHistory whose new ArrayList is filled below, so the
        // list passed to the task is a separate list from dailyLog's.
        RuleRecord log = driver.getCurrentRule().copy();
        PeriodHistory prd = new PeriodHistory();
        prd.setPeriods(new ArrayList());
        for (Period d : (List<Period>) docs) {
            prd.getPeriods().add(d);
        }
        log.setBreaks(prd);

        // The task gets the rebuilt record as its only parameter.
        new SetupShippingSaveTask(this, (byte) 0).execute(new RuleRecord[]{ log });
    }

    /**
     Shrinks or grows the progress bar by one page step, 56dp in screen category 1 and 112dp in category 2.
     */
    void updateProgressBar(boolean shrink, int screenCategory)
    {
        // The step is in dp and converted to pixels with the display density. On a density of 2.0,
        // category 1 gives 112 px and category 2 gives 224 px.
        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        int step = 0;
        switch (screenCategory)
        {
            case 1:
                step = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0f,
                                                       getResources().getDisplayMetrics());
                break;
            case 2:
                step = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112.0f,
                                                       getResources().getDisplayMetrics());
                break;
            // For any other category the step stays 0, so the width is written back unchanged.
            default:
                break;
        }
        // Moving back shrinks by one step and moving forward grows by one. This matches the
        // per-page growth in onCreate's width formula for categories 1 and 2.
        if (shrink) {
            params.width -= step;
        } else {
            params.width += step;
        }
        progressBar.setLayoutParams(params);
    }

    /**
     Fills the form from the daily log and shows the first page that still needs input.
     */
    private void populateForm()
    {
        // Pages are checked from the last to the first, and each missing value overwrites
        // displayPage, so the lowest page index with missing data wins. Example: empty breaks and
        // a null carrier name give 5, then 0. When nothing is missing, the value stays 0.
        int displayPage = 0;

        // Initialize page 6, shipping references
        PeriodHistory ph = dailyLog.getBreaks();
        // Missing or empty shipping breaks point at page index 5.
        if (ph == null || ph.getPeriods() == null || ph.getPeriods().size() == 0) {
            displayPage = 5;
        }

        // Initialize page 5, trailer number
        if (dailyLog.getTimezone() == null)
        {
            // A null value clears the field and points at page index 4.
            trailerNumber.setText("");
            displayPage = 4;
        }
        else
        {
            trailerNumber.setText(dailyLog.getTimezone());
        }

        // Initialize page 5, truck number
        if (dailyLog.getName() == null)
        {
            truckNumber.setText("");
            displayPage = 4;
        }
        else
        {
            truckNumber.setText(dailyLog.getName());
        }

        // Initialize page 4, time zone
        if (dailyLog.getResetHours() == null)
        {
            displayPage = 3;
        }
        else
        {
            // Buttons carry the rule id as an Integer tag, set in onCreate, and Integer.equals
            // compares values. When no tag matches, no button is checked here.
            Integer timezoneInt = dailyLog.getResetHours();
            if (timezoneInt != null) {
                for (int i = 0; i < timezoneGroup.getChildCount(); i++) {
                    if (timezoneGroup.getChildAt(i).getTag().equals(timezoneInt)) {
                        ((RadioButton) timezoneGroup.getChildAt(i)).setChecked(true);
                        break;
                    }
                }
            }
        }

        // Initialize page 3, start hour
        if (dailyLog.getMaxHours() == null || dailyLog.getMinHours() == null)
        {
            // The picker is only filled when both hour and minute are set; if either is null, it
            // is reset to 00:00.
            startHour.setCurrentHour(0);
            startHour.setCurrentMinute(0);
            displayPage = 2;
        }
        else
        {
            startHour.setCurrentHour(dailyLog.getMaxHours());
            startHour.setCurrentMinute(dailyLog.getMinHours());
        }

        // Initialize page 2, 7 or 8 days
        if (dailyLog.getEnabled() == null)
        {
            // Seven days is the default when the value is unset.
            sevenDaysButton.setChecked(true);
            eightDaysButton.setChecked(false);
            displayPage = 1;
        }
        else
        {
            // getEnabled true means seven days and false means eight, so exactly one of the two
            // buttons is checked.
            sevenDaysButton.setChecked(dailyLog.getEnabled());
            eightDaysButton.setChecked(!dailyLog.getEnabled());
        }

        // Initialize page 1, USDOT number
        if (dailyLog.getDescription() == null)
        {
            usdotNumber.setText("");
            displayPage = 0;
        }
        else
        {
            usdotNumber.setText(dailyLog.getDescription());
        }

        // Initialize page 1, carrier name
        if (dailyLog.getCode() == null)
        {
            carrierName.setText("");
            displayPage = 0;
        }
        else
        {
            carrierName.setText(dailyLog.getCode());
        }

        // Set next button text
        if (displayPage != 5) {
            nextButton.setText(R.string.page_hos_setup_button_next);
            if (displayPage == 0) {
                backButton.setVisibility(View.INVISIBLE);
            }
        } else {
            nextButton.setText(R.string.page_hos_setup_button_finish);
        }

        // Set the correct page
        pageFlipper.setDisplayedChild(displayPage);
    }

    @Override
    protected final Class getActivityClass()
    {
        // Returns the runtime class of this instance; final keeps subclasses from changing it.
        return getClass();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Period doc;

            // Only request code 100 is handled: a Period returned under SHIPPING_DOC_ADD with
            // RESULT_OK. Other codes go straight to super.
            switch (requestCode)
            {
                case 100:
                    if (resultCode == Activity.RESULT_OK)
                    {
                        doc = (Period) data.getSerializableExtra("SHIPPING_DOC_ADD");
                        // A null extra adds nothing.
                        if (doc != null)
                        {
                            // Initialize breaks if necessary
                            if (dailyLog.getBreaks() == null) {
                                dailyLog.setBreaks(new PeriodHistory());
                            }

                            // Add the shipping reference to the current daily log
                            dailyLog.getBreaks().getPeriods().add(doc);
                            // The add only changes dailyLog in memory and refreshes the adapter;
                            // unlike removeShippingDoc, no save task runs here.
                            shippingAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            // super runs for every request code, after the handling above.
            super.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception ex)
        {
            // Exceptions are logged and broadcast but not rethrown, so the activity stays open.
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);

            // send notification to broadcast receiver
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            // Perform initialization
            setContentView(R.layout.page_hos_setup);
            // The layout is set before super.onCreate, so the views exist when the base class's
            // onCreate runs.
            super.onCreate(savedInstanceState);
            super.setActionBarTitle(getString(R.string.page_hos_setup_title));
            driver = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
            if (driver == null)
            {
                // Without a driver, none of the views below are wired. onSaveInstanceState guards
                // against this case.
                startActivity(new Intent(this, AtvLogin.class));
                finish();
            }
            else
            {
                dailyLog = driver.getCurrentRule();
                if (dailyLog == null) {
                    // A new record starts with an empty PeriodHistory and is set on the driver, so
                    // later getCurrentRule calls, such as the copy in removeShippingDoc, return
                    // it.
                    dailyLog = new RuleRecord();
                    dailyLog.setBreaks(new PeriodHistory());
                    driver.setCurrentRule(dailyLog);
                }

                // Wire up UI elements
                pageFlipper = (ViewFlipper) this.findViewById(R.id.page_hos_setup_center);
                progressBar = this.findViewById(R.id.bg_hos_setup_progress_bar);

                // Page 1
                carrierName = (EditText) this.findViewById(R.id.page_hos_setup_carrier_name);
                usdotNumber = (EditText) this.findViewById(R.id.page_hos_setup_usdot_number);

                // Page 2
                sevenDaysButton = (RadioButton) this.findViewById(R.id.page_hos_setup_7_days);
                eightDaysButton = (RadioButton) this.findViewById(R.id.page_hos_setup_8_days);
                if (driver.getRuleSetType() == 4 || driver.getRuleSetType() == 5) {
                    // INVISIBLE hides the option but keeps its space in the layout.
                    eightDaysButton.setVisibility(View.INVISIBLE);
                }

                // Page 3
                startHour = (TimePicker) this.findViewById(R.id.page_hos_setup_start_hour);

                // Page 5
                truckNumber = (EditText) this.findViewById(R.id.page_hos_setup_truck_number);
                trailerNumber = (EditText) this.findViewById(R.id.page_hos_setup_trailer_number);

                // Page 6
                this.shippingAdapter = new SetupShippingAdapter(this, (byte) 0);
                this.shippingListView = (ListView) findViewById(R.id.page_hos_shipping_listview);
                this.shippingListView.setAdapter(this.shippingAdapter);

                // Button section
                nextButton = (Button) this.findViewById(R.id.page_hos_setup_next);
                backButton = (Button) this.findViewById(R.id.page_hos_setup_back);
                this.nextButton.setOnClickListener(clickListener);
                this.backButton.setOnClickListener(clickListener);
                this.addShippingRefButton = (Button) this.findViewById(R.id.page_hos_setup_add_shipping_ref);
                this.addShippingRefButton.setOnClickListener(clickListener);

                // Get timezone list from data manager
                boolean timezonePopulated = false;
                // Each RuleEntry in this list becomes one time zone radio button.
                List<RuleEntry> timezoneList = DataManager.getInstance(getApplicationContext()).getDrivers();

                // Find the timezone radio button group
                timezoneGroup = (RadioGroup) this.findViewById(R.id.page_hos_setup_timezone_group);

                // Pick the radio button font size from the screen size category
                DeviceInfoManager.getInstance(getApplicationContext());
                int screenCategory = DeviceInfoManager.getScreenSizeCategory(this);
                // Category 1 uses 14 text size; every other category uses 32.
                boolean isPhone = (screenCategory == 1) ? true : false;

                // Add a radio button for each time zone
                for (int i = 0; i < timezoneList.size(); i++)
                {
                    RuleEntry z = timezoneList.get(i);
                    RadioButton button = new RadioButton(this);
                    button.setText(DateTimeUtils.getTimeZoneLabel(this.getApplicationContext(), z));
                    button.setTextSize(isPhone ? 14.0f : 32.0f);
                    // The id is the list index. The tag is the rule id as an Integer, which
                    // populateForm, the restore code and onSaveInstanceState match against.
                    button.setId(i);
                    button.setTag(Integer.valueOf(z.getRuleId()));
                    if (dailyLog.getResetHours() != null) {
                        // getResetHours is compared with an int, so it is unboxed and compared by
                        // value; the null check before it keeps the unboxing from failing.
                        if (dailyLog.getResetHours() == z.getRuleId()) {
                            button.setChecked(true);
                            timezonePopulated = true;
                        }
                    }
                    timezoneGroup.addView(button);
                }

                // Slide animation
                pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));

                if (savedInstanceState != null) // Restore from previous state
                {
                    // getInt returns 0 when the key is absent, which shows the first page.
                    int currentPage = savedInstanceState.getInt("current_page");
                    pageFlipper.setDisplayedChild(currentPage);

                    // Set next button text
                    if (currentPage != 5) {
                        nextButton.setText(R.string.page_hos_setup_button_next);
                        if (currentPage == 0) {
                            backButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        nextButton.setText(R.string.page_hos_setup_button_finish);
                    }
                    // timezonePopulated is true only when the record's reset hours matched a
                    // button above. Otherwise the saved selection is used, and it is only written
                    // while page index 3 was showing. Failing that, the first button is checked.
                    if (!timezonePopulated) {
                        if (savedInstanceState.containsKey("selected_timezone")) {
                            int timezoneInt = savedInstanceState.getInt("selected_timezone");
                            for (int i = 0; i < timezoneGroup.getChildCount(); i++) {
                                RadioButton currentButton = (RadioButton) timezoneGroup.getChildAt(i);
                                if (((Integer) currentButton.getTag()) == timezoneInt) {
                                    currentButton.setChecked(true);
                                    break;
                                }
                            }
                        } else {
                            // Default to the first time zone
                            ((RadioButton) timezoneGroup.getChildAt(0)).setChecked(true);
                        }
                    }
                    // The pending removal is found again by description, and the first break with
                    // that description is used. When nothing matches, removeCallback stays null
                    // and no dialog is shown.
                    if (savedInstanceState.containsKey("shipping_doc_to_remove")) {
                        // Show the remove confirmation again
                        String docToRemove = savedInstanceState.getString("shipping_doc_to_remove");
                        Period doc = null;

                        PeriodHistory ph = dailyLog.getBreaks();
                        List<Period> breaks = ph.getPeriods();
                        for (int j = 0; j < breaks.size(); j++) {
                            doc = breaks.get(j);
                            if (doc.getDescription().equals(docToRemove)) {
                                // Initialize the remove callback
                                removeCallback = new SetupRemoveConfirmListener(this, doc);
                                break;
                            }
                        }
                        if (removeCallback != null && removeCallback.getShipping() != null) {
                            confirmDialog = AppUtils.showConfirmDialog(
                                    this, getApplicationContext(),
                                    "", getString(R.string.page_hos_setup_remove_shipping_confirm_message),
                                    removeCallback);
                        }
                    }
                } else {
                    // Populate the form
                    populateForm();

                    // Default to the first time zone
                    if (!timezonePopulated) {
                        ((RadioButton) timezoneGroup.getChildAt(0)).setChecked(true);
                    }
                }

                // Update progress bar
                DeviceInfoManager.getInstance(getApplicationContext());
                // Width is page index × 56 + 30 dp on category 1 and page index × 112 + 58 dp
                // otherwise. Example: page index 2 gives 142 dp on a phone and 282 dp otherwise.
                // Each later page adds the same amount that updateProgressBar steps by.
                layoutMode = DeviceInfoManager.getScreenSizeCategory(this);
                ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                if (layoutMode == 1) {
                    params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                                   pageFlipper.getDisplayedChild() * 56 + 30,
                                                                   this.getResources().getDisplayMetrics());
                } else {
                    params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageFlipper.getDisplayedChild() * 112 + 58, this.getResources().getDisplayMetrics());
                }
                progressBar.setLayoutParams(params);
            }
        }
        catch (Exception ex)
        {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);

            // send notification to broadcast receiver
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back event, with repeat count 0, is handled here. Repeated back events
        // and all other keys return false without calling super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            // Close the slider menu if it is open; the back key is consumed either way
            if (sliderPanel != null && sliderPanel.isContentVisible())
            {
                sliderPanel.open();
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onResume()
    {
        try
        {
            super.onResume();

            // Sets the hour to its current value. When onCreate left startHour null, this throws,
            // and the catch below logs it.
            startHour.setCurrentHour(startHour.getCurrentHour());
        }
        catch (Exception ex)
        {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);

            // send notification to broadcast receiver
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // pageFlipper is null when onCreate went to login or failed before wiring, and then
        // nothing extra is saved.
        if (pageFlipper == null) {
            return;
        }

        // Save the current page
        outState.putInt("current_page", pageFlipper.getDisplayedChild());

        // The selected time zone is saved only on page index 3, by its Integer tag. A pending
        // removal is saved only on page index 5 and only while the dialog is showing.
        if (pageFlipper.getDisplayedChild() == 3) {
            for (int i = 0; i < timezoneGroup.getChildCount(); i++) {
                if (((RadioButton) timezoneGroup.getChildAt(i)).isChecked()) {
                    outState.putInt("selected_timezone", ((Integer) timezoneGroup.getChildAt(i).getTag()).intValue());
                    break;
                }
            }
        } else if (pageFlipper.getDisplayedChild() == 5 && confirmDialog != null && confirmDialog.isShowing()) {
            if (removeCallback != null) {
                Period shipping = removeCallback.getShipping();
                if (shipping != null) {
                    outState.putString("shipping_doc_to_remove", shipping.getDescription());
                }
            }

            // Dismiss the confirm dialog; it is shown again when the state is restored
            confirmDialog.dismiss();
        }
    }
}
