/*
 * The status code at the tapped position, read from the screen's own list, goes back to the caller
 * under the screen's status key, and the screen closes right afterwards.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Returns the selected job status as the activity result.
 */
final class JobStatusItemClickListener implements AdapterView.OnItemClickListener{
	final AtvJobStatus status; 
	
	JobStatusItemClickListener(AtvJobStatus status){
		this.status = status;
	}
	
	public final void onItemClick(AdapterView av, View v, int pos, long id) {
		try {
			Integer iclass = (Integer) status.statuses.get(pos);
	        Intent result = new Intent();
	        result.putExtra(AtvJobStatus.statusKey, iclass.intValue());
	        // The result is set before finish so the caller receives it along with RESULT_OK.
	        status.setResult(AtvJobStatus.RESULT_OK, result);
	        status.finish();
		} catch (Exception e) {
			AppLogger.getInstance(status.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(status.getApplicationContext(), this.getClass().getName());
		}
	}
 }
