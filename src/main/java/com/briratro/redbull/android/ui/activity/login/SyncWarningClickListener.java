/*
 * Confirms LoginHandler's stale-sync warning by opening the home screen; the handler unlocked
 * orientation before showing the warning, so this does not.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.content.DialogInterface;

final class SyncWarningClickListener implements
		android.content.DialogInterface.OnClickListener {

	SyncWarningClickListener(LoginHandler loginhandler, AtvLogin atvlogin) {
		handler = loginhandler;
		login = atvlogin;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		AtvLogin.openHomeScreen(login);
	}

	final LoginHandler handler;
	final AtvLogin login;
}
