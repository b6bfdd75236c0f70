/*
 * Reports the co-driver login's progress and outcome to the login activity on the thread that
 * created the handler. One message closes the progress dialog, and the other chooses between
 * opening the co-driver dashboard and showing an error. The activity is held through a weak
 * reference, so a queued message does not keep it reachable.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.lang.ref.WeakReference;

final class CoDriverLoginHandler
extends Handler {

	private WeakReference activityRef;

	CoDriverLoginHandler( AtvCoDriverLogin act ) {
		super();
		activityRef = new WeakReference<AtvCoDriverLogin>(act);
	}

	public final void handleMessage(Message msg) {
		AtvCoDriverLogin activity = (AtvCoDriverLogin) activityRef.get();
		try {
			// 11: login finished, 12: login result in arg1
			if( msg.what == 11 ) {
				if( activity.progressDialog != null && activity.progressDialog.isShowing() )
					activity.progressDialog.dismiss();
			} else if( msg.what == 12 ) {
				int result = msg.arg1;
				// Result 0 opens the dashboard and 2 shows the feature-not-enabled text. Any other
				// value, such as 1, falls to the generic login failure message.
				if (result == 0) {
					Intent intent = new Intent();
					intent.setClass(activity, AtvHosCoDriverDashboard.class);
					activity.startActivity(intent);
				} else if (result == 2) {
					AppUtils.showMessage(activity, activity.getString(R.string.page_login_feature_not_enabled));
				} else {
					AppUtils.showMessage(activity, activity.getString(R.string.page_login_login_fail));
				}
			}
		} catch (Exception e) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(), this.getClass().getName());
		}
	}
}
