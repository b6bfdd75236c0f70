/*
 * Keeps the defect description's character counter current, rewriting the label as length/500
 * after each edit; for example, 42 typed characters show 42/500. The other two callbacks do
 * nothing.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.text.Editable;

final class VehicleInspectionDefectsTextWatcher
implements android.text.TextWatcher {

	private final AtvVehicleInspectionDefects activity;

	VehicleInspectionDefectsTextWatcher( AtvVehicleInspectionDefects activity ) {
		this.activity = activity;
	}
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//do nothing
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		//do nothing
	}

	public final void afterTextChanged(Editable s) {
		activity.descriptionCountLabel.setText( activity.descriptionEdit.getText().toString().length() + "/500" );
	}
}
