/*
 * Supplies one row per job to the list inside a map balloon, reading the list it was given
 * directly, so rows follow that list's order and item ids are just positions. Each row shows a
 * status colour bar, a short remark tag, the start time, a date that reads as today when it
 * matches the synced current day, and a priority marker. A failure while filling a row is logged
 * and broadcast, and whatever row view exists by then is returned.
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

import java.util.List;

final class BalloonItemAdapter extends BaseAdapter{
	/**
	 * Elements are cast to DutyStatus in getView, so an element of any other type fails inside its
	 * try block and is only logged.
	 */
	private List jobs;
	final JobMapBalloon balloon;
	
	public BalloonItemAdapter(JobMapBalloon jobMapBalloon, List jobs) {
		super();
		this.balloon = jobMapBalloon;
		this.jobs = jobs;
	}
	
	public final int getCount() {
		return jobs.size();
	}
	
	public final Object getItem(int pos) {
		return jobs.get(pos);
	}
	
	public final long getItemId(int pos) {
		return pos;
	}
	
	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// Inflates only when the list passes no recycled row; a reused row keeps its layout
			// and is simply refilled below.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) balloon.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (RelativeLayout) inflater.inflate(R.layout.control_job_map_balloon_item, null);
			}
			
			DutyStatus job = (DutyStatus) jobs.get(pos);
			View color = view.findViewById(R.id.control_job_map_balloon_item_color);
			TextView tvJobType = (TextView) view.findViewById(R.id.control_job_map_balloon_item_jobtype);
			TextView tvTime = (TextView) view.findViewById(R.id.control_job_map_balloon_item_time);
			TextView tvDate = (TextView) view.findViewById(R.id.control_job_map_balloon_item_date);
			View vPriority = view.findViewById(R.id.control_job_map_balloon_item_priority);
			color.setBackgroundResource(AppUtils.getJobMapStatusColor(job.getStatus()));
			// Only the first two characters of a non-null remark are shown. A null remark shows
			// two spaces to keep the column width.
			tvJobType.setText(job.getRemark() == null || job.getRemark().length() == 0 ? "  " : job.getRemark().substring(0, Math.min(2, job.getRemark().length())));
			tvTime.setText(DateTimeUtils.formatTimeOfDay(job.getStartTime()));
			String dateStr = DateTimeUtils.formatShortDate(job.getStartTime());
			// Compares formatted short dates rather than instants, so any start time on the same
			// displayed day as the synced clock gets the today label.
			if (dateStr.equals(DateTimeUtils.formatShortDate(TimeSyncManager.getInstance(balloon.context).getCurrentTime()))) {
				tvDate.setText(balloon.context.getString(R.string.page_job_list_today));
			} else {
				tvDate.setText(dateStr);
			}
			// Only a rule set id of exactly 1 shows the marker; INVISIBLE rather than GONE keeps
			// the marker's space so rows line up.
			vPriority.setVisibility(job.getRuleSetId() == 1 ? View.VISIBLE : View.INVISIBLE);
		} catch (Exception e) {
			AppLogger.getInstance(balloon.context.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(balloon.context.getApplicationContext(), this.getClass().getName());
		}
		
		return view;
	}

}
