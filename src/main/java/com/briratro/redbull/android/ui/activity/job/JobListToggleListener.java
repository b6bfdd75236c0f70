/*
 * Maps the view-mode switch to the static AtvJobList.mapEnabled flag, Left for the list and Right
 * for the map, then calls updateViewMode. The flag is static, so every AtvJobList instance shares
 * it, and JobUpdateHandler reads it when choosing which view to refresh.
 */
package com.briratro.redbull.android.ui.activity.job;

import com.briratro.redbull.android.ui.control.SwitchDirection;
import com.briratro.redbull.android.ui.control.SwitchSelectListener;

final class JobListToggleListener
    implements SwitchSelectListener
{
    JobListToggleListener(AtvJobList atvjoblist)
    {
        list = atvjoblist;
    }

    @Override
    public final void onDirectionSelected(SwitchDirection switchdirection)
    {
        if(switchdirection.equals(SwitchDirection.Left))
        {
            AtvJobList.mapEnabled = false;
            list.updateViewMode();
        } else
        if(switchdirection.equals(SwitchDirection.Right))
        {
            AtvJobList.mapEnabled = true;
            list.updateViewMode();
        }
    }

    final AtvJobList list;
}
