/*
 * When the save view is clicked, copies the session's current rule and puts the truck number text
 * in its name and the trailer number text in its timezone field. The copy is then handed to a new
 * update task; other views are ignored.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.view.View;

import com.briratro.redbull.android.data.hos.RuleRecord;

final class TruckTrailersSaveClickListener
implements android.view.View.OnClickListener {

	private final AtvTruckTrailers activity;

	TruckTrailersSaveClickListener( AtvTruckTrailers activity ) {
		this.activity = activity;
	}

	public final void onClick(View v) {

		if( v.equals( activity.saveView ) ) {
			RuleRecord truckTrailer = activity.userSession.getCurrentRule().copy();
			truckTrailer.setName( activity.truckNumberEdit.getText().toString() );
			truckTrailer.setTimezone( activity.trailerNumberEdit.getText().toString() );

			new TruckTrailersUpdateTask( activity ).execute(truckTrailer);
		}
	}
}
