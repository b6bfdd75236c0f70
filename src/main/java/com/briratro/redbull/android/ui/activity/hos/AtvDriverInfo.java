/*
 * Shows the current driver's rule-record settings as a five-row list and applies edits returned by
 * child screens. onCreate redirects to AtvLogin when there is no driver and creates an empty rule
 * record with an empty break history when none exists. If the record is incomplete it starts
 * AtvSetup for request 106, and the list is built only once the record is complete. Results for
 * requests 101 to 105 each change one field on a copy of driverSettings and pass that copy to a
 * DriverInfoUpdateTask only when the value differs. The back key navigates by the application's
 * screen stack.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.hos.PeriodHistory;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AtvDriverInfo extends AtvSliderNavigation {

    DriverSession currentDriver;
    ProgressDialog progressDialog;
    RuleRecord driverSettings;
    private ListView listView;
    DriverInfoAdapter listAdapter;
    List menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.page_driver_info);
            super.onCreate(savedInstanceState);

            super.setActionBarTitle(getString(R.string.nav_menu_group_driver_log_driver_info));

            // get current driver
            currentDriver = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
            if (currentDriver == null) {
                Intent i = new Intent(this, AtvLogin.class);
                startActivity(i);
                finish();
            } else {
                driverSettings = currentDriver.getCurrentRule();
                if(driverSettings == null) {
                    driverSettings = new RuleRecord();
                    driverSettings.setBreaks(new PeriodHistory());
                    currentDriver.setCurrentRule(driverSettings);
                }
                if (!currentDriver.getCurrentRule().isComplete()) {
                    Intent intent = new Intent();
                    intent.setClass(this, AtvSetup.class);
                    // Until AtvSetup returns RESULT_OK for 106, setupList is not called.
                    startActivityForResult(intent, 106);
                } else {
                    setupList();
                }
            }
        } catch (Exception e) {
            final Context ctx = getApplicationContext();
            AppLogger.getInstance(ctx);
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(ctx, getClass().getName());
        }
    }

    @Override
    protected final Class getActivityClass() {
        return getClass();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                // The copy is taken for every RESULT_OK reply before the request code is checked;
                // only the copy is edited and sent, so driverSettings keeps its old values here.
                RuleRecord driverSettingsBac = driverSettings.copy();

                // The carrier name is written to the code field; a null extra or an unchanged
                // value sends nothing.
                if (requestCode == 101) {  //Carrier name
                    String carrierName = data.getStringExtra("CARRIER_NAME");
                    if(carrierName != null) {
                        if(!carrierName.equals(driverSettings.getCode())) {
                            driverSettingsBac.setCode(carrierName);
                            new DriverInfoUpdateTask(this, (byte) 0).execute(driverSettingsBac);
                        }
                    }
                } else if(requestCode == 102) { //USDOTNumber
                    String usdotNumber = data.getStringExtra("USDOT_NUMBER_NAME");
                    if(usdotNumber != null) {
                        if(!usdotNumber.equals(driverSettings.getDescription())) {
                            driverSettingsBac.setDescription(usdotNumber);
                            new DriverInfoUpdateTask(this, (byte) 0).execute(driverSettingsBac);
                        }
                    }
                } else if(requestCode == 103) { //RuleSet
                    // A missing extra counts as true; a stored null always triggers an update,
                    // otherwise only a different value does.
                    boolean enabled = data.getBooleanExtra("RULESET_NAME", true);
                    if(driverSettings.getEnabled() == null || enabled != driverSettings.getEnabled()) {
                        driverSettingsBac.setEnabled(enabled);
                        new DriverInfoUpdateTask(this, (byte) 0).execute(driverSettingsBac);
                    }
                } else if(requestCode == 104) {    //Starting time
                    String startingTime = data.getStringExtra("STARTINGTIME_NAME");  //MaxHour:MinHour
                    String startingTimePrev = driverSettings.getMaxHours() + ":" + driverSettings.getMinHours();
                    // For example, "14:2" against a stored "11:3" splits into max 14 and min 2. A
                    // missing extra or a non-numeric part throws and ends in the catch block, so
                    // no task runs.
                    if(!startingTime.equals(startingTimePrev)) {
                        String[] times = startingTime.split(":");
                        if(times != null && times.length == 2) {
                            driverSettingsBac.setMaxHours(Integer.parseInt(times[0]));
                            driverSettingsBac.setMinHours(Integer.parseInt(times[1]));
                            new DriverInfoUpdateTask(this, (byte) 0).execute(driverSettingsBac);
                        }
                    }
                } else if(requestCode == 105) {    //TimeZone
                    int timezone = data.getIntExtra("TIMEZONE_NAME", -1);
                    // A missing extra reads as -1 and is skipped unless the stored value is null,
                    // in which case -1 itself is saved; any other differing value is saved.
                    if(driverSettings.getResetHours() == null || (timezone != -1 && timezone != driverSettings.getResetHours())) {
                        driverSettingsBac.setResetHours(timezone);
                        new DriverInfoUpdateTask(this, (byte) 0).execute(driverSettingsBac);
                    }
                } else if(requestCode == 106) {
                    // The wizard saved a new rule record on the session.
                    driverSettings = currentDriver.getCurrentRule();
                    // The list is built here for the first time when onCreate deferred to
                    // AtvSetup.
                    setupList();
                }
            }

            // Called for every request and result code, after any handling above.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            final Context ctx = getApplicationContext();
            AppLogger.getInstance(ctx);
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(ctx, getClass().getName());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (sliderPanel != null && sliderPanel.isContentVisible()) {
                sliderPanel.open();
            } else {
                Stack stack = ((AppUIShareData)getApplication()).getScreenStack();
                // With one entry, the top class is restarted without popping it; with more, the
                // top entry is popped and the class beneath is started. Either way this activity
                // finishes, and an empty stack starts nothing.
                if(stack.size() == 1) {
                    Class screenClass = (Class)stack.peek();

                    Intent intent = new Intent();
                    intent.setClass(this, screenClass);
                    startActivity(intent);
                    finish();

                } else if(stack.size() > 1) {
                    stack.pop();
                    Class screenClass = (Class)stack.peek();

                    Intent intent = new Intent();
                    intent.setClass(this, screenClass);
                    startActivity(intent);
                    finish();
                }
            }
            // Every first back press returns true, so the default back handling never runs;
            // repeats and other keys return false.
            flag = true;
        }
        return flag;
    }

    /**
     * Initialised at construction, before setupList attaches it to the list view.
     */
    private AdapterView.OnItemClickListener itemClickListener = new DriverInfoItemClickListener(this);

    private void setupList() {
        // Each call rebuilds menuItems with the values 1 to 5 and installs a new DriverInfoAdapter
        // on the list view.
        menuItems = new ArrayList();

        menuItems.add(Integer.valueOf(1));
        menuItems.add(Integer.valueOf(2));
        menuItems.add(Integer.valueOf(3));
        menuItems.add(Integer.valueOf(4));
        menuItems.add(Integer.valueOf(5));

        listView = (ListView) findViewById(R.id.page_driver_info_listview);
        listAdapter = new DriverInfoAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

}
