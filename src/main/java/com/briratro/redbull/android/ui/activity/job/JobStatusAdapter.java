/*
 * Lists the job status screen's status codes, one row each, with the label text and colour both
 * looked up from the integer code. Count, items and rows are read from the screen's list at each
 * call, so they reflect whatever that list holds at that moment.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class JobStatusAdapter  extends BaseAdapter {
	final AtvJobStatus status;

	public JobStatusAdapter(AtvJobStatus status) {
		super();
		this.status = status;
	}

	public final int getCount() {
		return status.statuses.size();
	}

	public final Object getItem(int pos) {
		return status.statuses.get(pos);
	}

	public final long getItemId(int pos) {
		return pos;
	}

	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// Inflates only when no recycled row is given; a reused row is simply refilled below.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) status.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (LinearLayout) inflater.inflate(R.layout.page_job_status_item, null);
			}

			// Elements must be Integer codes; the same code selects both the label and the colour
			// bar.
			Integer iclass = (Integer) status.statuses.get(pos);
			TextView tvLabel = (TextView) view.findViewById(R.id.page_job_status_item_label);
			tvLabel.setText(AppUtils.getJobStatusText(status.getApplicationContext(), iclass.intValue()));

			View vColor = view.findViewById(R.id.page_job_status_item_color);
			vColor.setBackgroundResource(AppUtils.getJobStatusColor(iclass.intValue()));
		} catch (Exception e) {
			AppLogger.getInstance(status.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(status.getApplicationContext(), this.getClass().getName());
		}
		return view;
	}
}
