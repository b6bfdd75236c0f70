/*
 * Shows and edits a truck number and a trailer number, filled from the current driver's rule: the
 * rule's name goes into the truck field and its getTimezone value into the trailer field. onCreate
 * sends the driver to login when there is no session. When the rule is missing or incomplete, it
 * starts AtvSetup with request code 103, and onActivityResult refills both fields when that
 * returns OK. The back key either opens the slider panel or moves to a screen class taken from the
 * screen stack kept in the application object.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Stack;

/**
 * Activity to show trucks & trailers information.
 */
public class AtvTruckTrailers extends AtvSliderNavigation {
    // Class members
    DriverSession userSession;
    ProgressDialog progressDialog;
    EditText truckNumberEdit;
    EditText trailerNumberEdit;
    View saveView;

    // Listeners

    private View.OnClickListener saveClickListener = new TruckTrailersSaveClickListener(this);

    @Override
    protected final Class getActivityClass() {
        return this.getClass();
    }

    /**
     * Override onActivityResult
     */
    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent oData) {
        try {
            // Only OK results are acted on; every result, matched or not, is still passed to the
            // superclass below.
            if(nResultCode == RESULT_OK) {
                switch (nRequestCode) {
                    // 103 is the request code onCreate uses to start AtvSetup, so on return the
                    // fields are read again from the session's rule.
                    case 103 :
                        // Refresh screen upon return from AtvSetup

                        this.truckNumberEdit.setText(this.userSession.getCurrentRule().getName());
                        this.trailerNumberEdit.setText(this.userSession.getCurrentRule().getTimezone());
                        break;

                    default:
                        break;
                }
            }
            super.onActivityResult(nRequestCode, nResultCode, oData);
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            // Failures are logged and broadcast with this class name rather than propagated.
            AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
        }
    }

    /**
     * Override onCreate
     */
    @Override
    protected void onCreate(Bundle inState) {
        try {
            // Set layout

            this.setContentView(R.layout.page_hos_truck_trailers);

            // Sliding Navigation & Action Bar Setup
            super.onCreate(inState);
            super.setActionBarTitle(this.getString(R.string.nav_menu_group_driver_log_truck_trailers));

            // Get current driver session
            this.userSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

            // Check if app is initialized
            if (this.userSession == null) {
                // Login is started and this screen finishes.
                Intent intent = new Intent(this, AtvLogin.class);
                this.startActivity(intent);
                this.finish();
                return;
            }

            this.truckNumberEdit = (EditText) findViewById(R.id.page_hos_setup_truck_number);
            this.trailerNumberEdit = (EditText) findViewById(R.id.page_hos_setup_trailer_number);
            this.saveView = findViewById(R.id.page_hos_truck_trailer_save);
            this.saveView.setOnClickListener(saveClickListener);


            // A missing rule, or one that does not report complete, sends the driver to setup
            // first, and both fields stay empty until that result comes back.
            if (this.userSession.getCurrentRule() == null || !this.userSession.getCurrentRule().isComplete()) {
                Intent intent = new Intent();
                intent.setClass(this, AtvSetup.class);
                this.startActivityForResult(intent, 103);
            } else {
                String truckNumber = this.userSession.getCurrentRule().getName();
                this.truckNumberEdit.setText(truckNumber);
                // Each field's cursor is placed after its prefilled text, so typing appends to the
                // current value.
                this.truckNumberEdit.setSelection(truckNumber.length());
                String trailerNumber = this.userSession.getCurrentRule().getTimezone();
                this.trailerNumberEdit.setText(trailerNumber);
                this.trailerNumberEdit.setSelection(trailerNumber.length());

            }
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
        }
    }

    /**
     * Override onKeyDown
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is always consumed. When the slider content is visible the panel
        // opens; otherwise the shared screen stack decides where to go. Other keys and repeated
        // presses return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(this.sliderPanel != null && this.sliderPanel.isContentVisible()) {
                this.sliderPanel.open();
            } else {
                Stack<Class> screenStack = ((AppUIShareData)this.getApplication()).getScreenStack();
                // With a single entry, that class is relaunched without popping, so it stays as
                // the stack's base: [A] launches A and remains [A].
                if (screenStack.size() == 1) {
                    Class cls = (Class)screenStack.peek();
                    Intent intent = new Intent();
                    intent.setClass(this, cls);
                    this.startActivity(intent);
                    this.finish();
                } else if (screenStack.size() > 1) {
                    // With two or more entries, the top is popped and the new top is launched: [A,
                    // B, C] becomes [A, B] and B opens. An empty stack launches nothing and this
                    // screen stays open.
                    screenStack.pop();
                    Intent intent = new Intent();
                    intent.setClass(this, (Class)screenStack.peek());
                    this.startActivity(intent);
                    this.finish();
                }
            }
            return true;
        }
        return false;
    }

}
