/*
 * Lets the driver edit a remark passed in the EXTRA_REMARK extra, along with an optional title and
 * a waiting-time flag from the same intent. A missing remark closes the screen. Otherwise the text
 * field is limited to 45 characters when the flag is set and 60 when it is not, and a counter
 * label shows the limit. A receiver for the driver status broadcast is registered in onResume and
 * unregistered in onPause, so it only listens while the screen is in the foreground. Save and
 * Cancel share one listener built with this activity.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

public class AtvHosRemark extends FmAbstractActivity {
    /**
     * EXTRA_REMARK is both the key for the incoming text and the key AtvHosLog reads from the
     * result for request 101.
     */
    public static String EXTRA_REMARK = "REMARK";
    public static String EXTRA_WAITING_TIME = "REMARK_WAITING_TIME";
    public static String EXTRA_DIALOG_TITLE = "REMARK_DIALOG_TITLE";

    private View waitingTimeView;
    /**
     * Static, so it is shared by every instance and replaced each time onCreate gets past the
     * remark check.
     */
    static RemarkHandler countdown = null;

    EditText notesEdit;
    View saveButton;
    View cancelButton;

    /**
     * The character limit for the notes field; onCreate sets it again from the waiting-time flag.
     */
    int maxLength = 60;

    TextView notesCountText;

    DriverSession driver;

    private IntentFilter statusFilter = new IntentFilter("com.briratro.redbull.android.data.StatusMachine.DriverStatus");
    private final BroadcastReceiver statusReceiver = new RemarkCloseReceiver(this);
    private View.OnClickListener clickListener = new RemarkClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.page_hos_remark);
            driver = DataManager.getInstance(this.getApplicationContext()).getCurrentDriver();
            if (driver == null) {
                Intent intent = new Intent(this, AtvLogin.class);
                startActivity(intent);
                finish();
            } else {
                String value = getIntent().getStringExtra(EXTRA_REMARK);
                String sTitle = getIntent().getStringExtra(EXTRA_DIALOG_TITLE);
                boolean isWaitingTime = getIntent().getBooleanExtra(EXTRA_WAITING_TIME, false);

                // A given title also relabels the cancel button with the skip text. This runs
                // before the remark check, so it is applied even when the screen then closes.
                if (sTitle != null) {
                    TextView txtTmp_workMode = (TextView) findViewById(R.id.page_hos_remark_title);
                    txtTmp_workMode.setText(sTitle);

                    Button btnTmp_lpCancel = (Button) findViewById(R.id.page_hos_remark_cancel);
                    btnTmp_lpCancel.setText(getString(R.string.alert_dialog_skip));
                }

                if (value == null) {
                    finish();
                    return;
                }
                countdown = new RemarkHandler(this);

                this.waitingTimeView = findViewById(R.id.page_hos_remark_waiting_time);
                waitingTimeView.setVisibility(isWaitingTime ? View.VISIBLE : View.GONE);

                saveButton = findViewById(R.id.page_hos_remark_save);
                cancelButton = findViewById(R.id.page_hos_remark_cancel);

                saveButton.setOnClickListener(clickListener);
                cancelButton.setOnClickListener(clickListener);

                if (isWaitingTime) {
                    maxLength = 45;
                }
                else {
                    maxLength = 60;
                }

                this.notesCountText = (TextView) findViewById(R.id.page_hos_remark_notes_count);
                // The counter starts at "0/45" or "0/60" whatever the initial text is.
                notesCountText.setText("0/" + String.valueOf(maxLength));
                notesEdit = (EditText) findViewById(R.id.page_hos_remark_notes);
                InputFilter[] filters = new InputFilter[1];
                // The filter is set before the text, so it also cuts the initial value; a
                // 50-character remark with the waiting-time flag keeps only its first 45
                // characters.
                filters[0] = new InputFilter.LengthFilter(maxLength);
                notesEdit.setFilters(filters);

                notesEdit.setText(value);
                // The watcher is attached after setText, so filling in the initial value does not
                // pass through it.
                notesEdit.addTextChangedListener(new RemarkTextWatcher(this));
            }
        } catch (Exception ex) {
            AppLogger.getInstance(this.getApplicationContext())
                    .errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();

            // Paired with registerReceiver in onResume; any exception here is logged and broadcast
            // instead of propagating.
            unregisterReceiver(statusReceiver);
        } catch(Exception ex) {
            AppLogger.getInstance(this.getApplicationContext())
                    .errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            registerReceiver(statusReceiver, statusFilter);
        } catch(Exception ex) {
            AppLogger.getInstance(this.getApplicationContext())
                    .errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
        }
    }
}
