/*
 * Base activity that, while it is in the foreground, listens for the app's exception, warning and
 * forced-logout broadcasts. Each broadcast goes to a receiver that shows a dialog on this
 * activity. The receivers are registered in onResume and unregistered in onPause, so only the
 * resumed activity reacts. onResume also shows an upgrade-required dialog whenever the stored
 * upgrade flag is set. Errors in either callback are logged and rebroadcast with
 * AppUtils.broadcastException.
 */
package com.briratro.redbull.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.UpgradeVersionPrefs;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * An abstract activity that provides no callback methods
 * apart from simple callbacks for receiving broadcast exceptions,
 * warnings and forced logouts.
 *
 */
public abstract class FmAbstractActivity extends Activity {
	private IntentFilter exceptionFilter = new IntentFilter("com.briratro.redbull.android.ExceptionCaught");
	private IntentFilter warningFilter = new IntentFilter("com.briratro.redbull.android.Warning");
	private IntentFilter forcedLogoutFilter = new IntentFilter("com.briratro.redbull.android.ForcedLogout");
	/**
	 * Records whether the three receivers are registered, so onResume does not register them
	 * twice; onPause resets it.
	 */
	private boolean receiversRegistered = false;

	private final BroadcastReceiver exceptionReceiver = new ExceptionReceiver(this);
	private final BroadcastReceiver warningReceiver = new WarningReceiver(this);
	private final BroadcastReceiver forcedLogoutReceiver = new ForcedLogoutReceiver(this);

	/** {@inheritDoc} */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		try{
			super.onPause();
			// Unregistering here pairs with registering in onResume, so a paused activity holds no
			// receivers.
			unregisterReceiver(exceptionReceiver);
			unregisterReceiver(warningReceiver);
			unregisterReceiver(forcedLogoutReceiver);
			receiversRegistered = false;
		} catch (final Exception e){
            AppLogger.getInstance(this.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
			// The failure is reported as an exception broadcast that names this activity's class.
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}
	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		try{
			super.onResume();
			//show upgrade required dialog if an upgrade is required
			UpgradeVersionPrefs prefs = UpgradeVersionPrefs.getInstance(this.getApplicationContext());
			// The dialog appears on every resume while the flag is set. AppUIShareData clears the
			// flag once a newer version is installed.
			if(prefs.isUpgradeRequired()){
				new AlertDialog.Builder(this)
				.setMessage(getString(R.string.forced_logout_dialog_offline_upgrade))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.alert_dialog_ok), new DismissListener(this))
				.create().show();
			}
			if (!receiversRegistered) {
				registerAppReceiver(exceptionReceiver, exceptionFilter);
				registerAppReceiver(warningReceiver, warningFilter);
				registerAppReceiver(forcedLogoutReceiver, forcedLogoutFilter);
				receiversRegistered = true;
			}
		} catch (final Exception e){
            AppLogger.getInstance(this.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU) and limits delivery to
		// broadcasts sent by this app; older releases use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
}
