/*
 * Copies each time-picker change into the picker's selectedTime and stores that Calendar as the
 * application's shared date. The picker's onResume reloads the choice from there.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.widget.TimePicker;

import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Calendar;

final class PickerTimeChangedListener implements TimePicker.OnTimeChangedListener {
    final AtvTimecardStatusPicker picker;

    PickerTimeChangedListener(AtvTimecardStatusPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onTimeChanged(TimePicker view, int hourOfDay, int minute)
    {
        try
        {
            AppLogger.getInstance(this.picker.getApplicationContext());
            AppLogger.debug("timepicker hour:" + hourOfDay);

            // Only the hour and minute change; the day keeps whatever selectedTime already held.
            this.picker.selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            this.picker.selectedTime.set(Calendar.MINUTE, minute);

            // The 12-hour fields are set to match. Example: 15:40 sets HOUR_OF_DAY 15, MINUTE 40,
            // PM and HOUR 3. Because the test is greater than 12, the value 12 takes the AM branch
            // with HOUR 12.
            if (hourOfDay > 12) {
                this.picker.selectedTime.set(Calendar.AM_PM, Calendar.PM);
                this.picker.selectedTime.set(Calendar.HOUR, hourOfDay - 12);
            } else {
                this.picker.selectedTime.set(Calendar.AM_PM, Calendar.AM);
                this.picker.selectedTime.set(Calendar.HOUR, hourOfDay);
            }

            ((AppUIShareData)this.picker.getApplication()).setDate(this.picker.selectedTime);
        } catch (Exception ex) {
            AppLogger.getInstance(this.picker.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);

            AppUtils.broadcastException(this.picker.getApplicationContext(), getClass().getName());
        }
    }
}
