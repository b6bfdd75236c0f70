/*
 * Dialog button handler that cancels the clicked dialog, then clears the shared static flag
 * AppUtils.exceptionDialogShown.
 */
package com.briratro.redbull.android.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        // The flag is static and shared, so it is cleared here for whichever dialog used this
        // listener.
        AppUtils.exceptionDialogShown = false;
	}
}
