/*
 * Confirms logout from the standard screens: it logs the event, empties the shared screen stack,
 * saves the driver log, logs out through DataManager and then starts the login screen.
 */
package com.briratro.redbull.android.ui.nav;

import android.content.DialogInterface;
import android.content.Intent;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.logging.AppLogger;

final class LogoutDialogListener implements DialogInterface.OnClickListener {

    final NavigationItemClickListener owner;

	LogoutDialogListener(NavigationItemClickListener owner){
		this.owner = owner;
	}

	/**
	 * The which-button value controlId is not checked.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int controlId) {
        AppLogger.getInstance(owner.navigation.getApplicationContext()).debug("Main Driver Logout");
        ((AppUIShareData)owner.navigation.getApplication()).getScreenStack().clear();
        DataManager.getInstance(owner.navigation.getApplicationContext()).saveDriverLog();
        DataManager.getInstance(owner.navigation.getApplicationContext()).logout();
        Intent itntGo = new Intent();
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        itntGo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        itntGo.setClass(owner.navigation, AtvLogin.class);
        owner.navigation.getApplicationContext().startActivity(itntGo);
	}
}
