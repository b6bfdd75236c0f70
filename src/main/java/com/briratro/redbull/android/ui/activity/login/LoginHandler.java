/*
 * Receives login progress messages and updates the login screen: what 11 dismisses the progress
 * dialog, and what 12 ends the attempt, with arg1 giving the outcome. The activity is held only
 * weakly, so a pending message does not keep a closed screen alive.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.lang.ref.WeakReference;

final class LoginHandler extends Handler {
	LoginHandler(AtvLogin atvlogin) {
		loginRef = new WeakReference(atvlogin);
	}

	@Override
	public final void handleMessage(Message message) {
		AtvLogin atvlogin = (AtvLogin) loginRef.get();
		// The login screen may already be gone.
		if (atvlogin == null)
			return;
		try {
			if (message.what == 11 ){
                if ( atvlogin.progressDialog != null && atvlogin.progressDialog.isShowing() ) {
                    atvlogin.progressDialog.dismiss();
                }      
            } else if ( message.what == 12 ) {
                // Orientation is unlocked for every outcome before anything else, so the later
                // dialogs and the home screen run unlocked.
                AtvLogin.unlockOrientation(atvlogin);    
              
                // An arg1 of 0 means success; if there are stale sync items, a non-cancelable
                // warning must be confirmed before the home screen opens, otherwise it opens
                // directly.
                if ( message.arg1 == 0 ) {
                    
                	Boolean flag1 = SvcSyncHosData.hasStaleItem(atvlogin.getApplicationContext());
                    boolean flag = false;
                    if (flag1)
                    {
                        flag = true;
                    }
                    
                    if ( flag) {
                        AlertDialog alertdialog1 = (new android.app.AlertDialog.Builder(atvlogin))
                                .setMessage(atvlogin.getString(R.string.warning_dialog_driver_status_out_sync))
                                .setCancelable(false).create();
                        alertdialog1.setButton(atvlogin.getString(R.string.alert_dialog_ok), new SyncWarningClickListener(this, atvlogin));
                        alertdialog1.setTitle(atvlogin.getString(R.string.alert_dialog_title_warning));
                        alertdialog1.show();
                    } else {
                    	AtvLogin.openHomeScreen(atvlogin);
                    }
                    
                } else {   
                    // A 2 means this client version is not supported; any other code, such as 1,
                    // shows the general login failure message.
                    if ( message.arg1 == 2 ) {
                    	AppUtils.showMessage(atvlogin, atvlogin.getString(R.string.page_login_upgrade_required));
                    } else {
                    	AppUtils.showMessage(atvlogin, atvlogin.getString(R.string.page_login_login_fail));
                    }
                }     
            }
		} catch (Exception e) {
			// atvlogin is non-null here because the null case returned before the try.
			AppLogger.getInstance(atvlogin.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(atvlogin.getApplicationContext(), this
					.getClass().getName());
		}
	}
	
	WeakReference loginRef;
}
