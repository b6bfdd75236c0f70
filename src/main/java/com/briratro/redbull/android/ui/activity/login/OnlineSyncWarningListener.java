/*
 * Confirms the stale-sync warning after an online login: the task returned without unlocking
 * orientation, so this unlocks it and then opens the home screen.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.content.DialogInterface;

final class OnlineSyncWarningListener implements
		android.content.DialogInterface.OnClickListener {

	OnlineSyncWarningListener(ServerLoginTask serverlogintask) {
		loginTask=serverlogintask;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		AtvLogin.unlockOrientation(loginTask.login);
		AtvLogin.openHomeScreen(loginTask.login);
	}

	final ServerLoginTask loginTask;
}
