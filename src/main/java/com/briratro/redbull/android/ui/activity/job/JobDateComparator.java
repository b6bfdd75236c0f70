package com.briratro.redbull.android.ui.activity.job;

import com.briratro.redbull.android.data.dutystatus.DutyStatus;

import java.util.Comparator;

/**
 * Orders jobs by start time, latest first. Equal start times compare as 0.
 */
final class JobDateComparator
    implements Comparator
{
    JobDateComparator(AtvJobList atvjoblist)
    {
        list = atvjoblist;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        DutyStatus job = (DutyStatus)obj;
        DutyStatus job1 = (DutyStatus)obj1;
        return job1.getStartTime().compareTo(job.getStartTime());
    }

    final AtvJobList list;
}
