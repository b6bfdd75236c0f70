/*
 * Submits a defect report from the defects form when the submit view is clicked and the
 * description is not empty. The report is built like the no-defects report on the inspection
 * screen, but it is marked as having defects and carries the typed description.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.view.View;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.logging.AppLogger;

final class VehicleInspectionDefectsClickListener
implements android.view.View.OnClickListener {

	private final AtvVehicleInspectionDefects activity;

	VehicleInspectionDefectsClickListener( AtvVehicleInspectionDefects act ) {
		this.activity = act;
	}

	public final void onClick(View v) {
		if( v.equals( activity.submitView ) ) {
		    String detail = activity.descriptionEdit.getText().toString();
		    // An empty description does nothing and shows no message, and clicks on any other view
		    // are ignored.
		    if( detail != null && detail.length() > 0 ) {
		        try {
	                DefectReport defects = new DefectReport();
	                // The vehicle id is the summary's getTimeoutMillis value as text, or "-1" when
	                // either the summary or that value is null.
	                if( DataManager.getInstance(activity.getApplicationContext()).getHosSummary() != null && DataManager.getInstance(activity.getApplicationContext()).getHosSummary().getTimeoutMillis() != null )
	                    defects.setVehicleId( String.valueOf( DataManager.getInstance(activity.getApplicationContext()).getHosSummary().getTimeoutMillis() ) );
	                else
	                    defects.setVehicleId( "-1" );
	                defects.setTrailer( activity.userSession.getCurrentRule().getTimezone() );
	                defects.setTruck( activity.userSession.getCurrentRule().getName() );
	                defects.setDate( TimeSyncManager.getInstance(activity.getApplicationContext()).getCurrentTime() );
	                defects.setDefectFound( true );
	                defects.setDefectDetail( detail );

	                new VehicleInspectionDefectsSubmitTask( activity ).execute( defects );
	            } catch( Exception e ) {
	                // A failure while building the report is only logged, so no task or progress
	                // dialog starts.
	                AppLogger.getInstance(activity.getApplicationContext());
	                AppLogger.errorWithThrowable("Exception caught", e);
	            }
		    }
		}
	}
}
