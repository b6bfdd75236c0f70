/*
 * Opens the job detail screen for a job tapped in a map balloon's list. The job is handed over
 * through the application object rather than the intent, so the detail screen reads it from there.
 * Taps are ignored when the balloon's host is already the detail screen.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class BalloonItemClickListener implements AdapterView.OnItemClickListener{
	final JobMapBalloon balloon;
	
	BalloonItemClickListener(JobMapBalloon balloon){
		this.balloon = balloon;
	}
	
	public final void onItemClick(AdapterView av, View v, int pos, long id){
		try {
			// Without this check, a tap on a balloon shown in the detail screen would start
			// another detail screen on top of it.
			if (!(balloon.context instanceof AtvJobDetail)) {
				Object obj = balloon.listView.getAdapter().getItem(pos);
				if (obj != null) {
					DutyStatus job = (DutyStatus) obj;
					// Assumes the balloon was built with an Activity context whose application
					// object is the shared UI data holder.
					AppUIShareData appData = (AppUIShareData) ((Activity) balloon.context).getApplication();
					appData.setDutyStatus(job);
					Intent myIntent = new Intent();
					myIntent.setClass(balloon.context, AtvJobDetail.class);
					balloon.context.startActivity(myIntent);
				}
				
			}
		} catch (Exception e) {
			AppLogger.getInstance(balloon.context.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(balloon.context.getApplicationContext(), this.getClass().getName());
		}
	}
}
