/*
 * Routes clicks from the setup wizard's back, next and add-shipping buttons. For back and next, it
 * takes the object returned by copy() on the driver's current rule and writes into it the fields
 * of the page the flipper is showing. It then passes that object to a background task.
 * SetupSaveTask handles back and shows the previous page on success. SetupStepTask handles next
 * and shows the next page or finishes the wizard. Add-shipping opens AtvShippingDocAdd for a
 * result.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.RuleRecord;

/**
 * One instance serves all three buttons and tells them apart by comparing the clicked view with
 * the activity's button fields.
 */
final class SetupClickListener
    implements View.OnClickListener
{

    /**
     * Views and the driver are read through this reference at click time, so each click acts on
     * whichever page is displayed at that moment.
     */
    final AtvSetup activity;

    SetupClickListener(AtvSetup atvsetup)
    {
        activity = atvsetup;
    }

    @Override
    public final void onClick(View view)
    {
        if(view.equals(activity.backButton))
        {
            // save the current page on a copy, then step back
            RuleRecord ruleentry = activity.driver.getCurrentRule()
                    .copy();
            // The displayed child index picks which fields are copied into the record. On page 0,
            // back writes truckNumber and trailerNumber as name and timezone, while next writes
            // carrierName and usdotNumber as code and description.
            switch(activity.pageFlipper.getDisplayedChild())
            {
            case 0:
                ruleentry.setName(activity.truckNumber.getText().toString());
                ruleentry.setTimezone(activity.trailerNumber.getText().toString());
                (new SetupSaveTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            case 1:
                // The checked state of sevenDaysButton is stored as the rule's enabled flag.
                ruleentry.setEnabled(Boolean.valueOf(activity.sevenDaysButton.isChecked()));
                // Going back from page 1 lands on page 0, which has no earlier page, so the back
                // button is hidden.
                activity.backButton.setVisibility(View.INVISIBLE);
                (new SetupSaveTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            case 2:
                // The picker's hour goes into max hours and its minute into min hours; for
                // example, 10:30 stores 10 and 30.
                ruleentry.setMaxHours(activity.startHour.getCurrentHour());
                ruleentry.setMinHours(activity.startHour.getCurrentMinute());
                (new SetupSaveTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            case 3:
                // Finds the checked radio button and stores its Integer tag as reset hours. The
                // save is started inside the loop and followed by return. If no button is checked,
                // nothing is saved and the page stays.
                for(int i = 0; i < activity.timezoneGroup.getChildCount(); i++)
                {
                    RadioButton radiobutton = (RadioButton)activity.timezoneGroup.getChildAt(i);
                    if(radiobutton.isChecked())
                    {
                        ruleentry.setResetHours((Integer)radiobutton.getTag());
                        (new SetupSaveTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                        return;
                    }
                }

                break;
            case 4:
                ruleentry.setName(activity.truckNumber.getText().toString());
                ruleentry.setTimezone(activity.trailerNumber.getText().toString());
                (new SetupSaveTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            case 5:
                // The label is set back to next before the save runs, so it changes even if the
                // save then fails.
                activity.nextButton.setText(R.string.page_hos_setup_button_next);
                (new SetupSaveTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            }
        } else
        if(view.equals(activity.nextButton))
        {
            // save the current page on a copy, then step forward
            RuleRecord ruleentry = activity.driver.getCurrentRule()
                    .copy();
            switch(activity.pageFlipper.getDisplayedChild())
            {
            case 0:
                // Only the USDOT text is trimmed; the carrier name is stored exactly as typed.
                ruleentry.setCode(activity.carrierName.getText().toString());
                ruleentry.setDescription(activity.usdotNumber.getText().toString().trim());
                // Moving forward from page 0 makes an earlier page reachable, so the back button
                // is shown.
                activity.backButton.setVisibility(View.VISIBLE);
                (new SetupStepTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            case 1:
                ruleentry.setEnabled(Boolean.valueOf(activity.sevenDaysButton.isChecked()));
                (new SetupStepTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            case 2:
                ruleentry.setMaxHours(activity.startHour.getCurrentHour());
                ruleentry.setMinHours(activity.startHour.getCurrentMinute());
                (new SetupStepTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            case 3:
                for(int j = 0; j < activity.timezoneGroup.getChildCount(); j++)
                {
                    RadioButton radiobutton1 = (RadioButton)activity.timezoneGroup.getChildAt(j);
                    if(radiobutton1.isChecked())
                    {
                        ruleentry.setResetHours((Integer)radiobutton1.getTag());
                        (new SetupStepTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                        return;
                    }
                }

                break;
            case 4:
                ruleentry.setName(activity.truckNumber.getText().toString());
                ruleentry.setTimezone(activity.trailerNumber.getText().toString());
                (new SetupStepTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            // Page 5 saves the record without changes; on success SetupStepTask sets RESULT_OK and
            // closes the activity.
            case 5:
                (new SetupStepTask(activity, (byte) 0)).execute(new RuleRecord[]{ruleentry});
                break;
            }
        } else
        if(view.equals(activity.addShippingRefButton))
        {
            Intent intent = new Intent();
            intent.setClass(activity, com.briratro.redbull.android.ui.activity.hos.AtvShippingDocAdd.class);
            // The AtvShippingDocAdd result comes back to this activity under request code 100.
            activity.startActivityForResult(intent, 100);
            return;
        }
    }
}
