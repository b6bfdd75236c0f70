/*
 * Finishes the inspection display screen when its OK view is clicked; clicks on views with any
 * other id match no case and are ignored.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.view.View;

import com.briratro.redbull.android.R;

final class VehicleInspectionDisplayClickListener
implements android.view.View.OnClickListener {

	private final AtvVehicleInspectionDisplay activity;

	VehicleInspectionDisplayClickListener( AtvVehicleInspectionDisplay act ) {
		this.activity = act;
	}

	public final void onClick(View v) {
		switch( v.getId() ) {
			case R.id.page_vehicle_inspection_display_ok:
			    activity.finish();
				break;
		}
	}
}
