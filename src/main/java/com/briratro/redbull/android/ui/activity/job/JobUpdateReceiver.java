/*
 * Passes the job update service's broadcast on to the job list. A true Success extra sends
 * stateIdle to the uiHandler; a false or missing one sends stateLoading. It acts only when the
 * delivering context is that same AtvJobList instance.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class JobUpdateReceiver extends BroadcastReceiver
{
    JobUpdateReceiver(AtvJobList atvjoblist)
    {
        super();
        list = atvjoblist;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(context == list)
        {
            boolean flag = intent.getBooleanExtra("com.briratro.redbull.android.service.SvcUpdateJobs.Success", false);
            list.uiHandler.sendEmptyMessage(flag ? list.stateIdle : list.stateLoading);
        }
    }

    final AtvJobList list;
}
