/*
 * Turns state messages sent to the job list into screen updates. An idle message picks map or list
 * from AtvJobList.mapEnabled and posts that state back to the activity's uiHandler. The map state
 * groups jobs by position into a fresh overlay and zooms to the points. The list state refills the
 * three lists that JobListAdapter reads. Idle and any unknown state both end the refresh by hiding
 * the progress indicator.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.os.Handler;
import android.os.Message;

import android.view.View;
import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

final class JobUpdateHandler extends Handler
{
    JobUpdateHandler(AtvJobList atvjoblist)
    {
        super();
        list = atvjoblist;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        try
        {
            // The what value is checked against the activity's state fields in turn, map, list,
            // then idle; any other value counts as a failed update.
            if(msg.what == list.stateMap)
            {
                // group jobs by their map position
                Hashtable hashtable = new Hashtable();
                List jobs;
                // Lists opened from the calendar show the application's shared events. Otherwise
                // the user's loaded jobs are copied into a new list before the pending jobs are
                // appended, so the user's own list is not extended.
                if(list.fromCalendar)
                    jobs = ((AppUIShareData)list.getApplication()).getEvents();
                else
                {
                    jobs = new ArrayList(list.user.loadJobs());
                    jobs.addAll(list.user.getPendingJobs());
                }
                if(jobs != null)
                {
                    for(Iterator iterator1 = jobs.iterator(); iterator1.hasNext();)
                    {
                        DutyStatus job = (DutyStatus)iterator1.next();
                        if(job.getLatitude() != null && job.getLongitude() != null)
                        {
                            // Coordinates become integer microdegrees, e.g. a latitude of 48.5
                            // gives 48500000, and jobs with equal converted points share one list;
                            // jobs missing either coordinate stay off the map.
                            GeoPoint geopoint = new GeoPoint((int)(job.getLatitude().floatValue() * 1E6), (int)(job.getLongitude().floatValue() * 1E6));
                            if(!hashtable.containsKey(geopoint))
                            {
                                ArrayList arraylist = new ArrayList();
                                arraylist.add(job);
                                hashtable.put(geopoint, arraylist);
                            } else
                            {
                                ((List)hashtable.get(geopoint)).add(job);
                            }
                        }
                    }
                }
                List items = new ArrayList();
                List points = new ArrayList();
                Enumeration enumeration = hashtable.keys();
                // Hashtable enumeration order is not defined, so the order of overlay items and of
                // the points passed to zoomToPoints can change between refreshes.
                while(enumeration.hasMoreElements())
                {
                    GeoPoint geopoint1 = (GeoPoint)enumeration.nextElement();
                    List pointJobs = (List)hashtable.get(geopoint1);
                    if(pointJobs.size() > 0)
                    {
                        points.add(geopoint1);
                        if(pointJobs.size() > 0)
                            AtvJobList.sortJobs(list, pointJobs);
                        // Each position gets one overlay item that holds its jobs sorted by
                        // AtvJobList.sortJobs, with the received marker drawable.
                        JobOverlayItem item = new JobOverlayItem(geopoint1, pointJobs);
                        item.setMarker(list.mapView.getResources().getDrawable(R.drawable.ico_page_job_list_marker_received));
                        items.add(item);
                    }
                }
                // A balloon from the previous overlay is carried over to the new one, and the old
                // overlay is removed before the new one is added, so it does not stay on the map
                // beside it.
                JobMapBalloon jobmapballoon = null;
                if(list.jobRefresher != null)
                {
                    if(list.jobRefresher.getBalloon() != null)
                        jobmapballoon = list.jobRefresher.getBalloon();
                    list.mapView.getOverlays().remove(list.jobRefresher);
                }
                list.jobRefresher = new JobMapOverlay(list.mapView, items, list);
                if(jobmapballoon != null)
                    list.jobRefresher.setBalloon(jobmapballoon);
                list.mapView.getOverlays().add(list.jobRefresher);
                AtvJobList.zoomToPoints(list, points);
            } else
            if(msg.what == list.stateList)
            {
                // Clearing first keeps repeated list refreshes from duplicating jobs.
                list.activeJobs.clear();
                list.pendingJobs.clear();
                list.completedJobs.clear();
                List jobs;
                if(list.fromCalendar)
                    jobs = ((AppUIShareData)list.getApplication()).getEvents();
                else
                {
                    jobs = new ArrayList(list.user.loadJobs());
                    jobs.addAll(list.user.getPendingJobs());
                }
                if(jobs != null)
                {
                    for(Iterator iterator2 = jobs.iterator(); iterator2.hasNext();)
                    {
                        DutyStatus job = (DutyStatus)iterator2.next();
                        // The three checks are independent, so a job matching several appears in
                        // several groups, and a job matching none is not listed.
                        if(job.isRestStatus())
                            list.activeJobs.add(job);
                        if(job.isOnDutyOrDriving())
                            list.pendingJobs.add(job);
                        if(job.isSleeperOrSplit())
                            list.completedJobs.add(job);
                    }
                }
                AtvJobList.sortJobs(list, list.activeJobs);
                AtvJobList.sortJobs(list, list.pendingJobs);
                AtvJobList.sortJobs(list, list.completedJobs);
                // The adapter reads these lists directly, so this call is what makes the new
                // groups and headers appear.
                list.listAdapter.notifyDataSetChanged();
            } else
            {
                if(msg.what == list.stateIdle)
                {
                    // The idle state draws nothing itself; it comes back into this handler as the
                    // map or list state.
                    if(AtvJobList.mapEnabled)
                        list.uiHandler.sendEmptyMessage(list.stateMap);
                    else
                        list.uiHandler.sendEmptyMessage(list.stateList);
                } else
                {
                    AppUtils.showMessage(list, list.getString(R.string.page_job_list_update_jobs_error));
                }
                // Reached both for idle and for failures, so the indicator hides and
                // AtvJobList.clearRefreshing runs even when the update failed.
                list.progressIndicator.setVisibility(View.INVISIBLE);
                AtvJobList.clearRefreshing(list);
            }
        }
        catch(Exception e)
        {
            AppLogger.getInstance(list.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(list.getApplicationContext(), getClass().getName());
        }
    }

    final AtvJobList list;
}
