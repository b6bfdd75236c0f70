/*
 * Sends a co-driver status request to the status machine off the UI thread, then reports a refusal
 * on the UI thread.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.util.AppUtils;

// AsyncTask for status change
final class CoDriverChangeStatusTask extends AsyncTask
{
    final AtvHosCoDriverDashboard dashboard;

    private CoDriverChangeStatusTask(AtvHosCoDriverDashboard dashboard)
    {
        this.dashboard = dashboard;
    }

    CoDriverChangeStatusTask(AtvHosCoDriverDashboard atvhoscodriverdashboard, byte unused)
    {
        this(atvhoscodriverdashboard);
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        Boolean result = false;
        Integer statuses[] = (Integer[])params;
        if(statuses.length > 0)
        {
            Integer integer = statuses[0];
            // The first parameter is the status code, and the dashboard's comment and parameter go
            // with it. The comment is cleared afterwards so the next request does not reuse it.
            // With no parameters the result stays false.
            result = StatusMachine.getInstance(dashboard.getApplicationContext()).requestStatus(integer.intValue(), dashboard.statusComment, dashboard.statusParameter);
            dashboard.statusComment = "";
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // A false result shows the change-status failure text.
        if(!((Boolean)obj).booleanValue())
            AppUtils.showMessage(dashboard, dashboard.getString(R.string.page_hos_dashboard_change_status_fail));
    }

    @Override
    protected final void onPreExecute()
    {
    }
}
