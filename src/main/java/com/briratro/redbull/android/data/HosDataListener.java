package com.briratro.redbull.android.data;

import com.briratro.redbull.android.data.hos.VehicleStatus;

/**
 * Receives the diagnostic reading asked for with AssignmentDatabase.requestHosData(); null when
 * the read failed.
 */
public interface HosDataListener
{
   void onHosDataReceived(VehicleStatus vehicleStatus);
}
