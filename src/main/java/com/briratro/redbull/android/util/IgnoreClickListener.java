package com.briratro.redbull.android.util;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	    // nothing to do, just clear alert dialog box - IGNORE
	}
}
