/*
 * Shows a failure message for an assignment attempt, naming the registration and the start date
 * and time, with retry and OK buttons served by ResultClickListener. onCreate needs a logged-in
 * driver, a non-negative start time and a registration from the intent; otherwise it leaves for
 * login or finishes. The back key is swallowed, so back never closes this screen.
 */
package com.briratro.redbull.android.ui.activity.assignment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

public class AtvResult extends FmAbstractActivity
{

  // Display
  private TextView messageView;
  View retryButton;
  View okButton;

  /**
   * Package-private copies of the intent values, set only once validation in onCreate passes.
   */
  String registration;
  long startTime;

  private View.OnClickListener clickListener = new ResultClickListener(this);

  DriverSession driverSession;

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    try
    {
      switch (requestCode)
      {
        // A child screen returning RESULT_OK under request code 100 closes this screen too.
        case 100:
          if (resultCode == Activity.RESULT_OK)
          {
            finish();
          }
          break;

        default:
          break;
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
    catch (Exception e)
    {
      AppLogger.getInstance(getApplicationContext());
      AppLogger.errorWithThrowable("Exception caught", e);
      AppUtils.broadcastException(getApplicationContext(), getClass().getName());
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    try
    {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.page_assignment_result);

      driverSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

      // if there is no driver then redirect to login
      if (driverSession == null)
      {
        final Intent intent = new Intent(this, AtvLogin.class);
        startActivity(intent);
        finish();
      }
      else
      {
        final long anotherTimeValue = getIntent().getLongExtra("com.briratro.redbull.android.service.Assignment.StartTime", -1);
        final String registration = getIntent().getStringExtra("com.briratro.redbull.android.service.Assignment.Registration");

        // -1 is the default for a missing start time, so a missing extra and any negative value
        // both finish the screen, as does a missing registration; nothing is drawn in that case.
        if ((anotherTimeValue < 0) || (registration == null))
        {
          finish();
        }
        else
        {
          startTime = anotherTimeValue;
          this.registration = registration;

          messageView = (TextView) findViewById(R.id.page_assignment_result_text);

          // Only the failure text is used. Its placeholders are filled as in AtvAssignmentVehicle:
          // the registration in single quotes, and the date and time from one UTC conversion of
          // the start time.
          final String message = getString(R.string.page_assignment_result_fail);

          final String assignmentTimeInfo = DateTimeUtils
              .formatTimeOfDay(DateTimeUtils.calendarFromMillisUtc(anotherTimeValue));

          final String assignmentDateInfo = DateTimeUtils
              .formatShortDate(DateTimeUtils.calendarFromMillisUtc(anotherTimeValue));

          final String messageFormatted = message.replace("[ASSIGNMENT_REGISTRATION]", "'" + registration + "'")
              .replace("[ASSIGNMENT_DATE]", assignmentDateInfo).replace("[ASSIGNMENT_TIME]", assignmentTimeInfo);

          messageView.setText(messageFormatted);

          retryButton = findViewById(R.id.page_assignment_result_retry);
          okButton = findViewById(R.id.page_assignment_result_ok);
          // Both buttons share one listener instance.
          retryButton.setOnClickListener(clickListener);
          okButton.setOnClickListener(clickListener);
        }
      }
    }
    catch (Exception e)
    {
      AppLogger.getInstance(getApplicationContext());
      AppLogger.errorWithThrowable("Exception caught", e);
      AppUtils.broadcastException(getApplicationContext(), getClass().getName());
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event)
  {
    // Returning true for the first back press consumes it, so the screen stays open; other keys
    // and repeats are left unconsumed.
    boolean handled = false;

    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
    {
      // immediately consume the event and do nothing
      handled = true;
    }

    return handled;
  }

}
