/*
 * Opens the job detail screen for a tapped job row; header rows, whose item is null, are ignored.
 * The chosen job is passed through the application object cast to AppUIShareData, not through
 * intent extras, so it is stored before AtvJobDetail starts.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class JobListItemClickListener
    implements AdapterView.OnItemClickListener
{
    JobListItemClickListener(AtvJobList atvjoblist)
    {
        list = atvjoblist;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        try
        {
            Object item = list.listAdapter.getItem(i);
            if(item != null)
            {
                DutyStatus job = (DutyStatus)item;
                ((AppUIShareData)list.getApplication()).setDutyStatus(job);
                Intent intent = new Intent();
                intent.setClass(list, com.briratro.redbull.android.ui.activity.job.AtvJobDetail.class);
                list.startActivity(intent);
            }
        }
        catch(Exception e)
        {
            // Failures, including a failing cast of the application object, are logged and
            // broadcast instead of reaching the list.
            AppLogger.getInstance(list.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(list.getApplicationContext(), getClass().getName());
        }
    }

    final AtvJobList list;
}
