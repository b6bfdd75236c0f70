/*
 * Dismissing the server login failure message only unlocks the login screen's orientation, so the
 * user stays on the login screen to try again.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.content.DialogInterface;

final class LoginFailedDialogListener implements
		android.content.DialogInterface.OnClickListener {

	LoginFailedDialogListener(ServerLoginTask serverlogintask) {
		loginTask=serverlogintask;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		AtvLogin.unlockOrientation(loginTask.login);
	}

	final ServerLoginTask loginTask;
}
