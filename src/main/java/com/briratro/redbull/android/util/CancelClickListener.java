package com.briratro.redbull.android.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        AppUtils.onCancel();
	}
}
