/*
 * Interface only, so the shown code fixes no behaviour. Implementations take vehicle readings
 * through updatePvtData, clock ticks and engine state. They answer status changes asked for with a
 * code, a comment and a source, and report the status, remaining time and allowed statuses.
 */
package com.briratro.redbull.android.data;

import com.briratro.redbull.android.data.hos.VehicleStatus;

import java.util.List;

/**
 * Duty status of the current driver as derived from the vehicle readings (see StatusMachine).
 */
public interface JobDatabase
{
   double getSpeed();
   void setVehicleStatus(int pvtVehicleStatus);
   void onClockTick(long tick);
   void updatePvtData(VehicleStatus vehicleStatus);
   void setStatusWithNote(String note);
   void setEngineState(boolean engineOn);
   boolean changeStatus(int statusCode, String comments, int source);
   int getStatus();
   int getRemainingTime(int dutyType);
   boolean requestStatus(int statusCode, String comments, int source);
   void refreshStatus();
   void resetStatus();
   int getVehicleStatus();
   List getAllowedStatuses();
   List getCoDriverAllowedStatuses();
   boolean isMoving();
   boolean isValid();
   void resetSamples();
}
