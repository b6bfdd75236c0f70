package com.briratro.redbull.android.data;

import com.briratro.redbull.android.data.hos.VehicleStatus;

/**
 * Receives the vehicle reading asked for with AssignmentDatabase.requestStatus(); null when the
 * read failed.
 */
public interface DataCallback
{
   void onDataReceived(VehicleStatus status);
}
