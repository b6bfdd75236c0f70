/*
 * Turns a click on the set button into a result intent that carries the single value chosen by
 * editType, then closes the screen; the cancel button closes it without a result.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.briratro.redbull.android.R;

// Listener for button clicks on AtvDriverInfoEdit
final class DriverInfoEditClickListener implements View.OnClickListener
{
    final AtvDriverInfoEdit edit;

    DriverInfoEditClickListener(AtvDriverInfoEdit atvdriverinfoedit)
    {
        edit = atvdriverinfoedit;
    }

    @Override
    public final void onClick(View v)
    {
        RadioButton radiobutton;
        if(v.equals(edit.setButton))
        {
            Intent intent = new Intent();
            // Each edit type puts one extra: 1 the carrier name as typed, 2 the USDOT text
            // trimmed, 3 whether the 7-day ruleset button is checked, 4 the start time, and 5 the
            // timezone tag.
            switch(edit.editType)
            {
                default:
                    // Unknown edit type: leave the screen open without a result
                    return;

                case 1:
                    intent.putExtra("CARRIER_NAME", edit.carrierNameEdit.getText().toString());
                    break;

                case 2:
                    intent.putExtra("USDOT_NUMBER_NAME", edit.usDotEdit.getText().toString().trim());
                    break;

                case 3:
                    radiobutton = (RadioButton)edit.findViewById(R.id.page_driver_info_edit_ruleset_7days);
                    intent.putExtra("RULESET_NAME", radiobutton.isChecked());
                    break;

                case 4:
                    // Hour and minute are joined without zero padding, so 8 and 5 give "8:5".
                    intent.putExtra("STARTINGTIME_NAME", edit.startTimePicker.getCurrentHour().intValue() + ":" + edit.startTimePicker.getCurrentMinute().intValue());
                    break;

                case 5:
                    // This case needs a checked timezone button whose tag is an Integer.
                    RadioButton timezoneBtn = (RadioButton)edit.timezoneGroup.findViewById(edit.timezoneGroup.getCheckedRadioButtonId());
                    Integer timezone = (Integer)timezoneBtn.getTag();
                    intent.putExtra("TIMEZONE_NAME", timezone.intValue());
                    break;
            }
            // The result is set before finish. The cancel path below finishes without setting a
            // result, so the caller sees RESULT_CANCELED.
            edit.setResult(Activity.RESULT_OK, intent);
            edit.finish();
        } else
        if(v.equals(edit.cancelButton))
            edit.finish();
    }
}
