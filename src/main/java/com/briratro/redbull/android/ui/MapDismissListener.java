/*
 * Click handler for the OK button of FmAbstractMapActivity's upgrade dialog; it adds no action, so
 * pressing OK only closes the dialog.
 */
package com.briratro.redbull.android.ui;

import android.content.DialogInterface;

final class MapDismissListener implements android.content.DialogInterface.OnClickListener {
	final FmAbstractMapActivity activity;

	MapDismissListener(FmAbstractMapActivity activity)
   {
      super();
      this.activity = activity;
   }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
