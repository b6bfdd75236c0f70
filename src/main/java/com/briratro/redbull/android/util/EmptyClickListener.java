package com.briratro.redbull.android.util;

import android.content.DialogInterface;

/**
 * Dummy click listener so that AlertDialogs can be tied to an otherwise empty
 * click event.
 */
final class EmptyClickListener implements DialogInterface.OnClickListener {
	@Override
    public final void onClick(final DialogInterface dialog, final int which) {

	}
}
