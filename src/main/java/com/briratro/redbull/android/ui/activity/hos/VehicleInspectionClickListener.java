/*
 * Routes clicks on the vehicle inspection screen. The driver and co-driver views act as a mutually
 * exclusive pair of radios, and the no-defects view builds a defect-free report and starts a
 * submit task. The defects-found view replaces this screen with the defects form, and the guide
 * view opens the checklist on top of it.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.logging.AppLogger;

final class VehicleInspectionClickListener
implements android.view.View.OnClickListener {

	private final AtvVehicleInspection activity;

	VehicleInspectionClickListener( AtvVehicleInspection act ) {
		this.activity = act;
	}

	public final void onClick(View v) {
		if( v.equals( activity.driverView ) ) {
		    // Each click sets both radios, so exactly one stays checked.
		    activity.driverRadio.setChecked( true );
		    activity.coDriverRadio.setChecked( false );
		} else if( v.equals( activity.coDriverView ) ) {
		    activity.driverRadio.setChecked( false );
            activity.coDriverRadio.setChecked( true );
		} else if( v.equals( activity.noDefectsView ) ) {
		    try {
                DefectReport defects = new DefectReport();
                // The vehicle id is the summary's getTimeoutMillis value as text, or "-1" when
                // either the summary or that value is null.
                if( DataManager.getInstance(activity.getApplicationContext()).getHosSummary() != null && DataManager.getInstance(activity.getApplicationContext()).getHosSummary().getTimeoutMillis() != null )
                    defects.setVehicleId( String.valueOf( DataManager.getInstance(activity.getApplicationContext()).getHosSummary().getTimeoutMillis() ) );
                else
                    defects.setVehicleId( "-1" );
                // The trailer and truck come from the current rule's timezone and name fields, the
                // same fields the truck and trailer screen writes.
                defects.setTrailer( activity.userSession.getCurrentRule().getTimezone() );
                defects.setTruck( activity.userSession.getCurrentRule().getName() );
                defects.setDate( TimeSyncManager.getInstance(activity.getApplicationContext()).getCurrentTime() );
                defects.setDefectFound( false );
                defects.setDefectDetail( "" );

                new VehicleInspectionSubmitTask( activity ).execute( defects );
            } catch( Exception e ) {
                // A failure while building the report is only logged, so no task starts and no
                // progress dialog appears.
                AppLogger.getInstance(activity.getApplicationContext());
                AppLogger.errorWithThrowable("Exception caught", e);
            }
		} else if( v.equals( activity.defectsFoundView ) ) {
		    Intent intent = new Intent();
            intent.setClass( activity, AtvVehicleInspectionDefects.class );
            activity.startActivity( intent );
		    // Finishing after starting the defects form means leaving that form returns below this
		    // screen rather than to it.
		    activity.finish();
		} else if( v.equals( activity.guideView ) ) {
		    Intent intent = new Intent();
            intent.setClass( activity, AtvVehicleInspectionCheckList.class );
            activity.startActivity( intent );
		}
	}
}
