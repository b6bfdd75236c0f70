/*
 * Turns AtvJobList's three job lists, active, pending and completed, into one flat list where each
 * non-empty group is led by a header row showing its name and size. A position is mapped back to a
 * group by subtracting each earlier non-empty group's header and rows. getItem returns the job or
 * null, and getView uses that null to pick the header layout. The adapter keeps no copy of the
 * jobs, so notifyDataSetChanged must follow any refill of the lists, as JobUpdateHandler does.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.logging.AppLogger;

final class JobListAdapter extends BaseAdapter
{
    public JobListAdapter(AtvJobList atvjoblist)
    {
        super();
        list = atvjoblist;
    }

    // one header row per non-empty group plus all jobs
    @Override
    public final int getCount()
    {
        // Example: with 2 active, 0 pending and 3 completed jobs there are 2 headers, giving 2 + 5
        // = 7 rows.
        int i = 0;
        if(list.activeJobs.size() > 0)
            i = 1;
        int k = i;
        if(list.pendingJobs.size() > 0)
            k = i + 1;
        i = k;
        if(list.completedJobs.size() > 0)
            i = k + 1;
        return i + (list.activeJobs.size() + list.pendingJobs.size() + list.completedJobs.size());
    }

    // returns null for header rows
    @Override
    public final Object getItem(int i)
    {
        Object obj = null;
        label0:
        {
            // Trace with 2 active, 0 pending and 3 completed jobs: position 3 leaves i = 3 - 1 - 2
            // = 0 after the active group, so it is the completed header. Position 4 leaves i = 1,
            // skips the empty pending group and returns completedJobs[0].
            if(i == 0)
                break label0;
            if(list.activeJobs.size() > 0)
            {
                int j = i - 1;
                if(j < list.activeJobs.size())
                {
                    obj = list.activeJobs.get(j);
                    break label0;
                }
                // Past the active group, i counts from the next header, so the following check at
                // zero spots that header.
                i = j - list.activeJobs.size();
            }
            if(i == 0)
                break label0;
            if(list.pendingJobs.size() > 0)
            {
                int k = i - 1;
                if(k < list.pendingJobs.size())
                {
                    obj = list.pendingJobs.get(k);
                    break label0;
                }
                i = k - list.pendingJobs.size();
            }
            if(i == 0)
                break label0;
            // A position past the last row leaves obj null, so it is treated like a header.
            if(list.completedJobs.size() > 0)
            {
                int l = i - 1;
                if(l < list.completedJobs.size())
                {
                    obj = list.completedJobs.get(l);
                }
            }
        }
        return obj;
    }

    @Override
    public final long getItemId(int i)
    {
        // Positions serve as ids, so an id names a different job once the groups are refilled.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        DutyStatus job = null;
        View row;
        try
        {
            // The item is looked up through the activity's listAdapter, and null selects the group
            // layout. A new row is inflated on every call, so the passed-in view is returned only
            // when this lookup or inflation throws.
            Object obj = list.listAdapter.getItem(i);
            if(obj != null)
            {
                job = (DutyStatus)obj;
                row = (RelativeLayout)((LayoutInflater)list.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_job_list_item, null);
            } else
            {
                row = (RelativeLayout)((LayoutInflater)list.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_job_list_group, null);
            }
        }
        catch(Exception e)
        {
            AppLogger.getInstance(list.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(list.getApplicationContext(), getClass().getName());
            return view;
        }
        if(job == null)
        {
            try
            {
                // The header row view is disabled; a click that still reaches the list is ignored
                // by JobListItemClickListener, because getItem gives null there.
                row.setEnabled(false);
                if(list.activeJobs.size() > 0 && i == 0)
                {
                    ((TextView)row.findViewById(R.id.page_job_list_group_text)).setText(list.getString(R.string.page_job_list_group_active));
                    ((TextView)row.findViewById(R.id.page_job_list_group_count)).setText(String.valueOf(list.activeJobs.size()));
                    ((TextView)row.findViewById(R.id.page_job_list_group_count_shadow)).setText(String.valueOf(list.activeJobs.size()));
                    return row;
                }
                // Subtracting the active header and rows makes i relative to the pending header,
                // e.g. with 2 active jobs position 3 becomes 0.
                if(list.activeJobs.size() > 0)
                    i -= list.activeJobs.size() + 1;
                if(list.pendingJobs.size() > 0 && i == 0)
                {
                    ((TextView)row.findViewById(R.id.page_job_list_group_text)).setText(list.getString(R.string.page_job_list_group_pending));
                    ((TextView)row.findViewById(R.id.page_job_list_group_count)).setText(String.valueOf(list.pendingJobs.size()));
                    ((TextView)row.findViewById(R.id.page_job_list_group_count_shadow)).setText(String.valueOf(list.pendingJobs.size()));
                    return row;
                }
                if(list.pendingJobs.size() > 0)
                    i -= list.pendingJobs.size() + 1;
                // If no header matches, the row is returned with the layout's own texts.
                if(list.completedJobs.size() > 0 && i == 0)
                {
                    ((TextView)row.findViewById(R.id.page_job_list_group_text)).setText("Completed Jobs");
                    ((TextView)row.findViewById(R.id.page_job_list_group_count)).setText(String.valueOf(list.completedJobs.size()));
                    ((TextView)row.findViewById(R.id.page_job_list_group_count_shadow)).setText(String.valueOf(list.completedJobs.size()));
                    return row;
                }
            }
            catch(Exception e)
            {
                AppLogger.getInstance(list.getApplicationContext());
                AppLogger.errorWithThrowable("Exception caught", e);
                AppUtils.broadcastException(list.getApplicationContext(), getClass().getName());
            }
            return row;
        }
        try
        {
            View colorView = row.findViewById(R.id.page_job_list_item_color);
            TextView timeText = (TextView)row.findViewById(R.id.page_job_list_item_time);
            TextView dateText = (TextView)row.findViewById(R.id.page_job_list_item_date);
            TextView durationText = (TextView)row.findViewById(R.id.page_job_list_item_duration);
            TextView customerText = (TextView)row.findViewById(R.id.page_job_list_item_customer);
            TextView jobTypeText = (TextView)row.findViewById(R.id.page_job_list_item_jobtype);
            TextView locationText = (TextView)row.findViewById(R.id.page_job_list_item_location);
            View priorityView = row.findViewById(R.id.page_job_list_item_priority);
            // The color strip comes from the job status, and both time and date come from the
            // start time.
            colorView.setBackgroundResource(AppUtils.getJobStatusColor(job.getStatus()));
            timeText.setText(DateTimeUtils.formatTimeOfDay(job.getStartTime()));
            String date = DateTimeUtils.formatShortDate(job.getStartTime());
            // The formatted short date is compared with that of TimeSyncManager's current time, so
            // a job on the current day shows the today label instead of its date.
            if(date.equals(DateTimeUtils.formatShortDate(TimeSyncManager.getInstance(list.getApplicationContext()).getCurrentTime())))
                dateText.setText(list.getString(R.string.page_job_list_today));
            else
                dateText.setText(date);
            // The job type line is the trailer number, followed by at most the first two characters of the
            // remark in parentheses when a remark exists.
            jobTypeText.setText(new StringBuilder().append(job.getTrailerNumber())
                    .append(job.getRemark() == null || job.getRemark().length() == 0 ? "" : " (" + job.getRemark().substring(0, Math.min(2, job.getRemark().length())) + ") ").toString());
            // With trailer T7 and remark ABC the job type line above reads "T7 (AB) " with a
            // trailing space.
            customerText.setText(job.getSource());
            // The duration field shows getSequence() formatted by AppUtils.formatMinutes, and the
            // location field shows the vehicle number.
            durationText.setText(AppUtils.formatMinutes(job.getSequence()));
            locationText.setText(job.getVehicleNumber());
            // 0 and 4 are View.VISIBLE and View.INVISIBLE, so the priority mark shows only when
            // getRuleSetId() is 1 and otherwise still keeps its space in the layout.
            priorityView.setVisibility(job.getRuleSetId() == 1 ? 0 : 4);
            return row;
        }
        catch(Exception e)
        {
            // Errors while filling fields are logged and broadcast, and the partly filled row is
            // still returned.
            AppLogger.getInstance(list.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(list.getApplicationContext(), getClass().getName());
        }
        return row;
    }

    final AtvJobList list;
}
