/*
 * Shows and edits the current driver's shipping references outside the setup wizard. onCreate
 * loads the driver and wires the list and add button. When the current rule is missing or
 * incomplete, it starts AtvSetup with request code 103; otherwise it copies the rule's breaks into
 * shippingDocs. Adding (request 100) and removing both rebuild a copy of the current rule with
 * shippingDocs as its breaks and pass it to ShippingLoadTask. The back key walks the screen stack
 * held by the application object.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.hos.Period;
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

public class AtvShipping extends AtvSliderNavigation
{
    DriverSession driver;
    View addShippingRefButton;
    ProgressDialog progressDialog;

    // Shipping adapter and view
    private ListView shippingListView;
    ShippingAdapter shippingAdapter;
    /**
     * Local list of Period objects mirroring the current rule's breaks. It is refilled from the
     * driver in onCreate and on result 103, and changed directly by adds and removals.
     */
    List shippingDocs = new ArrayList();

    // Confirm remove dialog
    ShippingRemoveConfirmListener removeCallback;
    AlertDialog confirmDialog;

    // Click listener for the add button
    private View.OnClickListener addClickListener = new ShippingClickListener(this);

    /**
     Removes a shipping reference from the list and runs the update task with a copy
     of the current daily log holding the remaining references.
     */
    void removeShippingDoc(Period doc)
    {
        // Removes the first element equal to doc; an absent doc leaves the list unchanged.
        shippingDocs.remove(doc);

        // The copy gets a new PeriodHistory with a new ArrayList holding shippingDocs' elements,
        // so the record handed to the task does not hold shippingDocs itself.
        RuleRecord log = driver.getCurrentRule().copy();
        PeriodHistory prd = new PeriodHistory();
        prd.setPeriods(new ArrayList());
        List<Period> docs = shippingDocs;
        for (Period d : docs) {
            prd.getPeriods().add(d);
        }
        log.setBreaks(prd);

        new ShippingLoadTask(this, (byte) 0).execute(new RuleRecord[]{ log });
    }

    @Override
    protected final Class getActivityClass()
    {
        return getClass();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // Only RESULT_OK results are handled; every other result passes straight to super.
            if (resultCode == Activity.RESULT_OK)
            {
                switch (requestCode)
                {
                    case 100:
                    {
                        // Unlike the setup wizard, a new reference is saved at once by the task
                        // below.
                        Period doc = (Period) data.getSerializableExtra("SHIPPING_DOC_ADD");

                        if (doc != null)
                        {
                            // Add the shipping reference to the list
                            shippingDocs.add(doc);

                            // Determine the daily log to use
                            RuleRecord log;
                            log = driver.getCurrentRule().copy();

                            // Update the breaks
                            PeriodHistory prd = new PeriodHistory();
                            prd.setPeriods(new ArrayList());
                            List<Period> docs = shippingDocs;
                            for (Period d : docs) {
                                prd.getPeriods().add(d);
                            }
                            log.setBreaks(prd);

                            // Run the update task with the changed daily log
                            ShippingLoadTask task = new ShippingLoadTask(this, (byte) 0);
                            task.execute(new RuleRecord[]{ log });
                        }
                        break;
                    }
                    // 103 is the result from the setup wizard started in onCreate. The list is
                    // reloaded from the driver's current rule, which may have been filled in by
                    // that wizard.
                    case 103:
                        shippingDocs.clear();
                        if (driver.getCurrentRule().getBreaks() != null) {
                            for (Period doc : (List<Period>) driver.getCurrentRule().getBreaks().getPeriods()) {
                                shippingDocs.add(doc);
                            }
                        }
                        shippingAdapter.notifyDataSetChanged();
                        break;
                }
            }

            // super runs after the handling above, whatever the request code.
            super.onActivityResult(requestCode, resultCode, data);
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
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            setContentView(R.layout.page_hos_shipping);
            // The layout is set before super.onCreate, so the views exist when the base class's
            // onCreate runs.
            super.onCreate(savedInstanceState);
            super.setActionBarTitle(this.getString(R.string.nav_menu_group_driver_log_shipping_reference));

            driver = DataManager.getInstance(getApplicationContext()).getCurrentDriver();
            if (driver == null)
            {
                startActivity(new Intent(this, AtvLogin.class));
                finish();
            }
            else
            {
                // Wire up UI elements
                this.shippingListView = (ListView) findViewById(R.id.page_hos_shipping_listview);
                this.shippingAdapter = new ShippingAdapter(this);
                this.shippingListView.setAdapter(this.shippingAdapter);

                this.addShippingRefButton = this.findViewById(R.id.page_hos_setup_add_shipping_ref);
                this.addShippingRefButton.setOnClickListener(addClickListener);

                // A missing or incomplete rule opens setup instead of loading. shippingDocs then
                // stays empty until result 103 arrives with RESULT_OK.
                if (driver.getCurrentRule() == null || !driver.getCurrentRule().isComplete()) {
                    // Show the setup page
                    Intent setupIntent = new Intent();
                    setupIntent.setClass(this, AtvSetup.class);
                    this.startActivityForResult(setupIntent, 103);
                }
                else {
                    // Populate shipping documents UI
                    shippingDocs.clear();
                    if (driver.getCurrentRule().getBreaks() != null) {
                        for (Period doc : (List<Period>) driver.getCurrentRule().getBreaks().getPeriods()) {
                            shippingDocs.add(doc);
                        }
                    }

                    this.shippingAdapter.notifyDataSetChanged();
                }


                if (savedInstanceState != null) // Restore from previous state
                {
                    // When the key is absent, docToRemove is null and equals(null) is false for
                    // any non-null description, so no dialog is shown. The first reference with a
                    // matching description is used.
                    String docToRemove = savedInstanceState.getString("shipping_doc_to_remove");
                    Period doc = null;
                    for (int i = 0; i < shippingDocs.size(); i++) {
                        doc = (Period) shippingDocs.get(i);
                        if (doc.getDescription().equals(docToRemove)) {
                            removeCallback = new ShippingRemoveConfirmListener(this, doc);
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
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            if (sliderPanel != null && sliderPanel.isContentVisible())
            {
                sliderPanel.open();
            }
            else
            {
                // go back to last activity in stack
                Stack
                        screenStack =
                        ((AppUIShareData) getApplication()).getScreenStack();

                // With one entry, its class is started again without popping. With more, the top
                // entry is popped and the new top's class is started: a stack of three leaves two
                // and opens the former second entry. An empty stack does nothing, but back is
                // still consumed.
                if (screenStack.size() == 1)
                {
                    Class redirectClass = (Class) screenStack.peek();
                    Intent intent = new Intent();
                    intent.setClass(this, redirectClass);
                    startActivity(intent);
                    finish();
                }
                else if (screenStack.size() > 1)
                {
                    screenStack.pop();
                    Class redirectClass = (Class) screenStack.peek();
                    Intent intent = new Intent();
                    intent.setClass(this, redirectClass);
                    startActivity(intent);
                    finish();
                }
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // State is written only while the remove dialog is showing; a null shipping removes any
        // stale key.
        if (removeCallback != null && confirmDialog != null && confirmDialog.isShowing())
        {
            Period shipping = removeCallback.getShipping();
            if (shipping != null)
            {
                outState.putString("shipping_doc_to_remove", shipping.getDescription());
            }
            else
            {
                outState.remove("shipping_doc_to_remove");
            }

            // Dismiss the confirm dialog; it is shown again when the state is restored
            confirmDialog.dismiss();
        }
    }
}
