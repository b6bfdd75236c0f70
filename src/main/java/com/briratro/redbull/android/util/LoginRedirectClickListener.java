/*
 * Handles a dialog button click by starting the login activity. It builds an explicit Intent from
 * the stored activity and launches it through the stored context, and it leaves the dialog itself
 * untouched.
 */
package com.briratro.redbull.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.briratro.redbull.android.ui.activity.login.AtvLogin;

final class LoginRedirectClickListener implements DialogInterface.OnClickListener {
	final AppUtils appUtils;
	private Activity activity = null;
	private Context context = null;

	public LoginRedirectClickListener(AppUtils appUtils, Activity activity, Context context) {
		this.appUtils = appUtils;
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Navigate to app login page
		Intent intent = new Intent();
    	intent.setClass(activity, AtvLogin.class);
    	context.startActivity(intent);
	}
}
