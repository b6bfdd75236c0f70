/*
 * Map marker item holding the jobs at one point; its title is the first job's driver name, so the
 * list must not be empty.
 */
package com.briratro.redbull.android.ui.activity.job;

import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.List;

/*
 * overlay item for job status events
 */
public final class JobOverlayItem extends OverlayItem  {
	private List jobs;

	public JobOverlayItem(GeoPoint point, List jobs) {
		super(point, ((DutyStatus) jobs.get(0)).getDriverName(), "");
		this.jobs = jobs;
	}

	public final List getJobs() {
		return jobs;
	}
}
