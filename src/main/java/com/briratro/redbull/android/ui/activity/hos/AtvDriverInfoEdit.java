/*
 * Edits one driver setting on a single screen, chosen by the integer "EDIT_TYPE" intent extra: 1
 * carrier name, 2 US DOT number, 3 a 7-day or 8-day rule set, 4 a starting time and 5 a time zone.
 * onCreate first requires a current driver and a non-negative edit type. It then binds the shared
 * views and makes visible only the control for that type, filled from that type's own intent
 * extra. The Set and Cancel buttons share one listener built with this activity. Exceptions in
 * onCreate and onResume are logged and broadcast with the class name instead of propagating.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

public class AtvDriverInfoEdit extends FmAbstractActivity {
    EditText carrierNameEdit;

    EditText usDotEdit;

    TimePicker startTimePicker;

    RadioGroup timezoneGroup;

    View setButton;
    View cancelButton;

    /**
     * Holds the "EDIT_TYPE" extra, or -1 when the extra is missing, which closes the screen.
     */
    int editType;

    private DriverSession driver;

    /**
     * One listener instance, created with the activity, handles both the Set and Cancel buttons;
     * it is attached to them only after the checks in onCreate pass.
     */
    private View.OnClickListener clickListener = new DriverInfoEditClickListener(this) ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.page_driver_info_edit);

            driver = DataManager.getInstance(this.getApplicationContext()).getCurrentDriver();
            // Without a current driver, the login screen is started, this screen closes and setup
            // stops here, so none of the view fields are assigned.
            if (driver == null) {
                Intent intent = new Intent(this, AtvLogin.class);
                startActivity(intent);
                finish();
                return;
            }

            // Any negative value closes the screen. A value outside 1 to 5 passes this check but
            // matches no case below, so the buttons are wired yet no edit control is made visible
            // here.
            editType = getIntent().getIntExtra("EDIT_TYPE", -1);
            if (editType < 0) {
                this.finish();
                return;
            }

            carrierNameEdit = (EditText)this.findViewById(R.id.page_driver_info_edit_carrier_name);
            usDotEdit = (EditText)this.findViewById(R.id.page_driver_info_edit_us_dot_number);
            startTimePicker = (TimePicker)this.findViewById(R.id.page_driver_info_edit_start_hour);
            setButton = this.findViewById(R.id.page_driver_info_edit_set);
            cancelButton = this.findViewById(R.id.page_driver_info_edit_cancel);

            setButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);

            switch (editType) {
            case 1: {
                String carrierName = getIntent().getStringExtra("CARRIER_NAME");
                // Each text case needs its own extra; a null value closes the screen rather than
                // showing an empty field.
                if (carrierName == null) {
                    finish();
                    return;
                }
                TextView title = (TextView)findViewById(R.id.page_driver_info_edit_title);
                title.setText(getString(R.string.page_driver_info_edit_carrier_name));
                carrierNameEdit.setText(carrierName);
                // Places the cursor after the last character, e.g. after position 4 for a
                // 4-character name, so typing appends to the existing text.
                carrierNameEdit.setSelection(carrierName.length());
                carrierNameEdit.setVisibility(View.VISIBLE);
            } break;

            case 2: {
                String value = getIntent().getStringExtra("USDOT_NUMBER_NAME");
                if (value == null) {
                    finish();
                    return;
                }
                TextView title = (TextView)findViewById(R.id.page_driver_info_edit_title);
                title.setText(getString(R.string.page_driver_info_edit_us_dot_numer));
                usDotEdit.setText(value);
                usDotEdit.setSelection(value.length());
                usDotEdit.setVisibility(View.VISIBLE);
            } break;

            case 3: {
                // true checks the 7-day button; false, or a missing extra, checks the 8-day one.
                boolean ruleSet = getIntent().getBooleanExtra("RULESET_NAME", false);
                RadioButton btnTmp_SevenDaysRuleSet = (RadioButton)findViewById(R.id.page_driver_info_edit_ruleset_7days);
                RadioButton btnTmp_EightDaysRuleSet = (RadioButton)findViewById(R.id.page_driver_info_edit_ruleset_8days);

                // Rule set types 4 and 5 hide the 8-day button. INVISIBLE keeps its space in the
                // layout, and the else branch below can still check it.
                if (driver.getRuleSetType() == 4
                    || driver.getRuleSetType() == 5) {
                    btnTmp_EightDaysRuleSet.setVisibility(View.INVISIBLE);
                }

                if (ruleSet) {
                    btnTmp_SevenDaysRuleSet.setChecked(true);
                }
                else {
                    btnTmp_EightDaysRuleSet.setChecked(true);
                }
                TextView title = (TextView)findViewById(R.id.page_driver_info_edit_title);
                title.setText(getString(R.string.page_driver_info_edit_rule_set));
                RadioGroup radioGroup = (RadioGroup)findViewById(R.id.page_driver_info_edit_ruleset_radiogroup);
                radioGroup.setVisibility(View.VISIBLE);
            } break;

            case 4: {
                String value = getIntent().getStringExtra("STARTINGTIME_NAME");
                // With no value, the picker stays hidden and the title keeps its layout text.
                if(value != null) {
                    // value should be hh:mm, recompute into hours, minutes

                    String[] tmp = value.split(":");
                    // For "07:30" the split gives ["07", "30"], so hour 7 and minute 30. A value
                    // without exactly one colon leaves the picker at its current time but still
                    // shows it. A non-numeric part throws NumberFormatException, which the outer
                    // catch handles. setCurrentHour takes 0 to 23 even though the view uses
                    // 12-hour display.
                    if (tmp != null && tmp.length == 2) {
                        startTimePicker.setIs24HourView(false);
                        startTimePicker.setCurrentHour(Integer.parseInt(tmp[0]));
                        startTimePicker.setCurrentMinute(Integer.parseInt(tmp[1]));
                    }
                    TextView title = (TextView)findViewById(R.id.page_driver_info_edit_title);
                    title.setText(getString(R.string.page_driver_info_edit_starting_time));
                    startTimePicker.setVisibility(View.VISIBLE);
                }
            } break;

            case 5: {

                // -1 when the extra is missing.
                int timezoneId = getIntent().getIntExtra("TIMEZONE_NAME", -1);

                List<RuleEntry> zones = DataManager.getInstance(this.getApplicationContext()).getDrivers();

                TextView title = (TextView)findViewById(R.id.page_driver_info_edit_title);
                title.setText(getString(R.string.page_driver_info_edit_time_zone));
                timezoneGroup = (RadioGroup)findViewById(R.id.page_driver_info_edit_timezone_radiogroup);

                DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance(getApplicationContext());
                int screenSize = deviceInfoManager.getScreenSizeCategory(this);
                // Only screen size category 1 counts as large; every other size gets a fixed text
                // size of 22 on each button.
                boolean largeScreen = (screenSize == 1) ? true : false;
                boolean added = false;

                for (int idx = 0; idx < zones.size(); ++idx) {
                    RuleEntry rule = zones.get(idx);
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setText(DateTimeUtils.getTimeZoneLabel(getApplicationContext(), rule));
                    if (!largeScreen) {
                        radioButton.setTextSize(22);
                    }
                    // The tag carries the rule id and the view id is the list index, so a checked
                    // button can be traced back both to its rule and to its position in zones.
                    radioButton.setTag(rule.getRuleId());
                    radioButton.setId(idx);
                    if (rule.getRuleId() == timezoneId) {
                        radioButton.setChecked(true);
                        added = true;
                    }
                    timezoneGroup.addView(radioButton);
                }
                // When no rule id equals timezoneId, the first button is checked instead; e.g. ids
                // [3, 7] with timezoneId 9 check the button for id 3.
                if (!added) {
                    RadioButton radioButton = (RadioButton)timezoneGroup.getChildAt(0);
                    radioButton.setChecked(true);
                }
                timezoneGroup.setVisibility(View.VISIBLE);
            } break;
            }
        }
        catch (Exception ex) {
            AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Re-apply the current hour so the picker refreshes its display.
            startTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
        }
        catch (Exception ex) {
            AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
        }
    }

}
