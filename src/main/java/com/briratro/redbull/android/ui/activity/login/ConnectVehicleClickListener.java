/*
 * Handles the connect-vehicle button of the failed offline login dialog by opening the device
 * pairing screen from the login activity, with request code 101 identifying this launch when its
 * result returns.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.content.DialogInterface;
import android.content.Intent;

final class ConnectVehicleClickListener implements
		android.content.DialogInterface.OnClickListener {
	ConnectVehicleClickListener(LocalLoginTask locallogintask) {
		loginTask=locallogintask;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		Intent intent = new Intent();
		intent.setClass(loginTask.login, AtvDevicePair.class);
		loginTask.login.startActivityForResult(intent,101);
	}

	final LocalLoginTask loginTask;
}
