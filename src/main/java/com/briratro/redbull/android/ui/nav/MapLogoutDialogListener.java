/*
 * Confirms logout from map screens: it clears the shared screen stack, saves the driver log, then
 * logs out through DataManager and opens the login screen.
 */
package com.briratro.redbull.android.ui.nav;

import android.content.DialogInterface;
import android.content.Intent;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.logging.AppLogger;

final class MapLogoutDialogListener implements DialogInterface.OnClickListener {

    final NavigationMapItemClickListener owner;

	MapLogoutDialogListener(NavigationMapItemClickListener owner){
		this.owner = owner;
	}

	/**
	 * Runs for whichever button triggers it, because controlId is ignored.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int controlId) {
        AppLogger.getInstance(owner.owner.getApplicationContext()).debug("Main Driver Logout");
        ((AppUIShareData)owner.owner.getApplication()).getScreenStack().clear();
        DataManager.getInstance(owner.owner.getApplicationContext()).saveDriverLog();
        DataManager.getInstance(owner.owner.getApplicationContext()).logout();
        Intent itntGo = new Intent();
        // Needed because startActivity is called on the application context, which has no task of
        // its own.
        itntGo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        itntGo.setClass(owner.owner, AtvLogin.class);
        owner.owner.getApplicationContext().startActivity(itntGo);
	}
}
