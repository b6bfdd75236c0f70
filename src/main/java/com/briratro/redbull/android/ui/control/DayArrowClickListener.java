/*
 * Click handler shared by both arrows of a CtrlDay. It turns a click into a Direction for that
 * day's listener.
 */
package com.briratro.redbull.android.ui.control;

import android.view.View;

final class DayArrowClickListener implements View.OnClickListener {

    final CtrlDay day;

    DayArrowClickListener(CtrlDay day) {
        this.day = day;
    }

    @Override
    public final void onClick(View v) {
        // Matches the clicked view against the day's arrows. Clicks on any other view, or when the
        // listener is null, do nothing.
        if (v.equals(day.leftArrow)) {
            if (day.listener != null)
                day.listener.onDirectionSelected(Direction.Left);
        } else if (v.equals(day.rightArrow) && day.listener != null) {
            day.listener.onDirectionSelected(Direction.Right);
        }
    }
}
