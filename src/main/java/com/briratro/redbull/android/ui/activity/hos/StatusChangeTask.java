/*
 * Changes the driver's status in the background through StatusMachine and shows a message on the
 * UI thread when the change fails.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.util.AppUtils;

final class StatusChangeTask extends AsyncTask {
	final AtvHosDashboard dashboard;

	private StatusChangeTask(AtvHosDashboard dashboard) {
		this.dashboard = dashboard;
	}

	StatusChangeTask(AtvHosDashboard dashboard, byte ignored) {
		this(dashboard);
	}

	/**
	 * Only the first Integer is used as the new status, together with the dashboard's remarkText
	 * and resetCount. After the attempt the remark is cleared and the dashboard refreshed,
	 * whatever the result. With no arguments nothing changes and the result is false.
	 */
	protected final Object doInBackground(Object[] args) {
		Integer[] statusIds = (Integer[]) args;
		Boolean result = false;
		if (statusIds.length > 0) {
			Integer newStatus = statusIds[0];
			StatusMachine statusMachine = StatusMachine.getInstance(this.dashboard.getApplicationContext());
			result = statusMachine.changeStatus(newStatus.intValue(), this.dashboard.remarkText, this.dashboard.resetCount);
			this.dashboard.remarkText = "";
			this.dashboard.refreshDashboard();
		}
		return result;
	}

	/**
	 * Only a false result shows the change-status failure message; success shows nothing.
	 */
	protected final void onPostExecute(Object result) {
		Boolean statusChanged = (Boolean) result;
		if (!statusChanged.booleanValue()) {
			AppUtils.showMessage(this.dashboard,
					this.dashboard.getString(R.string.page_hos_dashboard_change_status_fail));
		}
	}

	protected final void onPreExecute() {
	}
}
