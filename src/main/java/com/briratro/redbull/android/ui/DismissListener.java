/*
 * Click handler for the OK button of FmAbstractActivity's upgrade dialog; it adds no action, so
 * pressing OK only closes the dialog.
 */
package com.briratro.redbull.android.ui;

import android.content.DialogInterface;

final class DismissListener implements android.content.DialogInterface.OnClickListener {
	final FmAbstractActivity activity;

	DismissListener(FmAbstractActivity activity)
   {
      super();
      this.activity = activity;
   }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
