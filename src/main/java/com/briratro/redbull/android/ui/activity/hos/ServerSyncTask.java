/*
 * Saves a status remark in the background: the first remark becomes the logbook's current status
 * note, and the driver record is written through RedbullDao with the user's current time.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.AsyncTask;

import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class ServerSyncTask extends AsyncTask {
	final AtvHosDashboard dashboard;

	private ServerSyncTask(AtvHosDashboard dashboard) {
		this.dashboard = dashboard;
	}

	/**
	 * The byte argument is not used; this constructor only gives package access to the private
	 * one.
	 */
	ServerSyncTask(AtvHosDashboard dashboard, byte ignored) {
		this(dashboard);
	}

	/**
	 * Does nothing when there are no remarks and ignores all but the first. Failures are only
	 * logged, not broadcast, and the result is always null.
	 */
	private Void saveSyncData(String... remarks) {
		try {
			if (remarks.length > 0) {
				String statusRemark = remarks[0];
				this.dashboard.logbook.setCurrentStatusNote(statusRemark);
				RedbullDao dao = RedbullDao.getInstance(this.dashboard.getApplicationContext());
				dao.updateDriver(this.dashboard.logbook, DateTimeUtils
						.getUserTimeMillis(this.dashboard.getApplicationContext()));
			}
		} catch (Exception e) {
			AppLogger.getInstance(this.dashboard.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
		}
		return null;
	}

	/**
	 * The raw params array is cast to String[], so the task expects an array of remark strings.
	 */
	protected final Object doInBackground(Object[] params) {
		return this.saveSyncData((String[]) params);
	}

	protected final void onPreExecute() {
	}
}
