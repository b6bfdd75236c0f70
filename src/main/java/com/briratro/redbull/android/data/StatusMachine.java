/*
 * Tracks the current driver's duty status as an integer code, changes it in response to vehicle
 * readings, clock ticks and user requests, and writes each change as a StatusRecord through the
 * driver's or co-driver's session. updatePvtData is the main path. It fills three-slot sample
 * windows, derives vehicle status 0, 1 or 2 from ignition and vehicle state, and counts pvtSeconds
 * per reading toward automatic status switches. It also records hardware or connectivity flips as
 * status 5 records. setStatus only changes the field and raises statusPending; the caller then
 * builds the record with createStatusRecord. Listeners learn of status, vehicle status and
 * hardware changes through broadcast intents.
 */
package com.briratro.redbull.android.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.hos.VehicleStatus;
import com.briratro.redbull.android.ui.activity.hos.AtvHosDashboard;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Single shared instance; every public entry point reads and writes the same fields, and most
 * status-changing paths hold the instance lock while they do.
 */
public final class StatusMachine implements JobDatabase
{
   /**
    * Created on the first getInstance call and kept for the life of the process.
    */
   private static StatusMachine instance = null;
   private Context context = null;
   private AppLogger logger = null;
   /**
    * When true, readings only replace lastReading, and status transitions and automatic counts are
    * skipped.
    */
   private boolean paused = false;
   /**
    * First speed value captured by updatePvtData; zero means none captured yet, so a zero reading
    * leaves the next reading still treated as the first.
    */
   private double firstSpeed = 0;
   private double speed = 0;
   /**
    * Three-slot window filled from slot 1 upward while slots are zero, then shifted left;
    * derivedSpeed holds validateSample's result once the window is full.
    */
   private float speedSample1 = 0;
   private float speedSample2 = 0;
   private float speedSample3 = 0;
   private float derivedSpeed = 0;
   /**
    * Same window scheme as the speed samples, fed from the reading's derived odometer.
    */
   private float odometerSample1 = 0;
   private float odometerSample2 = 0;
   private float odometerSample3 = 0;
   private float derivedOdometer = 0;
   /**
    * Next full-hour boundary at which onClockTick writes an automated record; recomputed from the
    * synced clock.
    */
   private Calendar forcedStatusTime = null;
   private boolean autoOnDutyEnabled = false;
   /**
    * Seconds accumulated while status is 2 and the vehicle is parked; reset by stopAutoOnDutyCount
    * and by every status change.
    */
   private int autoOnDutyCount = 0;
   /**
    * Seconds accumulated while in status 1, 3, 4 or 11 with the vehicle driving; reset by
    * stopDrivingCount and by every status change.
    */
   private int drivingCount = 0;
   /**
    * Most recent reading; later code copies values from it when a new reading is not code zero,
    * and compares against it to detect flips.
    */
   private VehicleStatus lastReading = null;
   /**
    * Network connectivity seen on the previous reading; it starts true, so a first reading without
    * network counts as a change.
    */
   private boolean lastHardwareFlag = true;
   /**
    * Current status code; 11 stands for a stored record with code 1 and waiting time 1, and the
    * field starts at 1 when no stored status is found.
    */
   private int status = 1;
   /**
    * Raised by setStatus and cleared by whichever path writes the record, so each change is
    * written once.
    */
   private boolean statusPending = false;
   /**
    * Vehicle status 0, 1 or 2, starting at 2; changed only through setVehicleStatus, which
    * broadcasts each change.
    */
   private int vehicleStatus = 2;
   /**
    * Makes the non-code-zero warning fire once per run of such readings; cleared by the next
    * code-zero reading.
    */
   private boolean warningSent = false;
   /**
    * Seconds added to a counter for each reading; also added to each threshold, so a switch needs
    * one reading beyond the configured time.
    */
   private int pvtSeconds;
   private int drivingSeconds;
   /**
    * Parked minutes in status 2 before the automatic switch to 3; multiplied by 60 before
    * comparing with autoOnDutyCount.
    */
   private int autoOnDutyMinutes;
   /**
    * Holds the last saved sample values, which createStatusRecord reads back when the sample
    * windows are empty.
    */
   private SharedPreferences prefs;

   // Private to force singleton usage
   private StatusMachine(Context applicationContext)
   {
      // getInstance passes the application context, so the singleton holds no activity.
      context = applicationContext;
      // Starting with an empty reading lets createStatusRecord read latitude and longitude before
      // the first real reading arrives.
      lastReading = new VehicleStatus();
      
      // Configuration is read once here, so later changes to these settings are not seen until the
      // process restarts.
      autoOnDutyEnabled = AssetConfig.getInstance(context).getBoolean("BLN_ENABLE_AUTO_ON_DUTY");
      pvtSeconds = AssetConfig.getInstance(context).getInt("QTY_SEC_TO_GET_PVT");
      drivingSeconds = AssetConfig.getInstance(context).getInt("QTY_SEC_AUTO_DRIVING");
      autoOnDutyMinutes = AssetConfig.getInstance(context).getInt("QTY_MINS_AUTO_ON_DUTY");
      logger = AppLogger.getInstance(context);
      
      prefs = context.getSharedPreferences("com.briratro.redbull.android", Context.MODE_PRIVATE);
      
      // The starting status comes from the current driver's stored status; without a driver or a
      // stored record it stays 1.
      DriverSession currentDriver = DataManager.getInstance(applicationContext).getCurrentDriver();
      
      if (currentDriver != null)
      {
         StatusRecord currentDriverStatus = currentDriver.getCurrentStatus(applicationContext);
         
         if (currentDriverStatus != null)
         {
            // Status code 1 with waiting time 1 is kept as status 11
            if (currentDriverStatus.getStatusCode() == 1 && currentDriverStatus.getWaitingTime() == 1)
            {
               status = 11;
            }
            else
            {
               status = currentDriverStatus.getStatusCode();
            }
         }
      }
      else
      {
         AppLogger.debug("StatusMachine no driver login so far.");
      }
   }
   
   // Keeps the newest sample only while the samples grow by less than 300 each step
   private static float validateSample(float sample1, float sample2, float sample3)
   {
       // Each step must be non-decreasing and below 300; a step of exactly 300 counts as invalid.
       boolean v1 = sample2 >= sample1 && sample2 - sample1 < 300.0F;
       boolean v2 = sample3 >= sample2 && sample3 - sample2 < 300.0F;
       if ((v1 & v2) == false)
       {
           // Examples: 100,200,250 passes and returns 250; 100,200,600 fails the second step and
           // returns 200; 100,500,550 fails the first step and returns 550; 500,100,50 fails both
           // and returns 0.
           sample3 = v1 ? sample2 : v2 ? sample3 : 0;
       }
       
       return (sample3);
   }
   
   /**
    * Lazily creates the single instance. Only the first caller's application context is kept; later contexts
    * are ignored.
    */
   public synchronized static StatusMachine getInstance(Context context)
   {
      // The class-level lock means two first callers cannot create two instances.
      if (instance == null)
      {
         // Uses the application context so the instance outlives any activity that first asked for
         // it.
         instance = new StatusMachine(context.getApplicationContext());
      }

      return instance;
   }
   
   /**
    * Each value is written with its own synchronous commit; createStatusRecord reads the first key
    * into accuracy and the second into average speed.
    */
   private void saveOdometer(float odometer, float derivedOdometer)
   {
      prefs.edit().putFloat("ODOMETER_PREFERENCE_KEY", odometer).commit();
      prefs.edit().putFloat("DERIVED_ODOMETER_PREFERENCE_KEY", derivedOdometer).commit();
   }

   /*
    * Update the current driver status and set flag so this new status gets saved.
    */
   private void setStatus(int statusCode)
   {
      // Setting the same code again does nothing, so statusPending and the counters are left as
      // they are.
      if (status != statusCode)
      {
         status = statusCode;
         statusPending = true;
         // Both counters are cleared so a partial count built under the old status cannot trigger
         // a switch under the new one.
         stopAutoOnDutyCount();
         stopDrivingCount();
      }
   }

   /**
    * Builds a flagged record for the given code from the current driver's session and rule, or
    * returns null when there is no driver or the rule is missing or incomplete; onClockTick and
    * requestStatus apply it to the co-driver.
    */
   private StatusRecord createRecord(int status)
   {
      StatusRecord result = null;
      DriverSession coDriver = DataManager.getInstance(context).getCurrentDriver();

      if (coDriver != null)
      {
         RuleRecord rule = coDriver.getCurrentRule();

         if (rule != null && rule.isComplete())
         {
            Calendar timeAsCalendar = TimeSyncManager.getInstance(context).getCurrentTime();
            result = new StatusRecord();
            // The id is the profile's timeout value as text, or "-1" when missing, so it is never
            // null and the callers' null checks on it always pass.
            result.setDriverId(coDriver.getProfile() != null && coDriver.getProfile().getTimeoutMillis() != null ? String.valueOf(coDriver.getProfile().getTimeoutMillis())
                  : "-1");
            result.setStatusTime(timeAsCalendar);
            result.setEndTime(timeAsCalendar);

            // Status 11 is stored with status code 1
            if (status == 11)
            {
               // Code 11 is written as 1 with waiting time 0 here, so the stored record does not
               // read back as 11 the way createStatusRecord's records do.
               result.setStatusCode(1);
            }
            else
            {
               result.setStatusCode(status);
            }
            
            boolean flag = true;
            result.setFlagged(flag);
            result.setLocation(rule.getTimezone());
            result.setEndLocation(rule.describeActiveWindows(context));
            result.setLatitude(lastReading.getLatitude());
            result.setLongitude(lastReading.getLongitude());
            result.setVehicleId("");
            // The best speed goes into the accuracy field and the best odometer into average
            // speed; both come from the sample windows.
            float speed = getBestSpeed();
            result.setAccuracy(speed);
            result.setAverageSpeed(Float.valueOf(getBestOdometer()));
            result.setDriverName("");
            result.setTruck("");
            result.setDefectFound(false);
            result.setTrailer(null);
            result.setDbKey(null);
            
            // A numeric description becomes the rule set id, for example "7" gives 7; empty or
            // non-numeric text such as "abc" gives null.
            if (rule.getDescription() != null && !rule.getDescription().equals(""))
            {
               try
               {
                  result.setRuleSetId(Integer.valueOf(rule.getDescription()));
               }
               catch (Exception e)
               {
                  result.setRuleSetId((Integer) null);
               }

            }
            else
            {
               result.setRuleSetId((Integer) null);
            }

            result.setNote(rule.getCode());
            // A null reset-hours or enabled value throws NullPointerException out of this method.
            result.setBreakTimeUsed(rule.getResetHours().intValue());
            // Rest break minutes are 7 when the rule is enabled and 8 otherwise.
            result.setRestBreakMinutes(rule.getEnabled().booleanValue() ? 7 : 8);
            // The driver id must parse as an integer; other text throws NumberFormatException out
            // of this method.
            result.setEventCount(Integer.valueOf(coDriver.getDriverId()));
            result.setRestTime(0);
            result.setMarker(null);
            result.setLabel(rule.getName());
            result.setWaitingTime(0);
         }
      }
      return result;
   }

   /**
    * Prefers the validated value, then the newest nonzero slot; for example, with derived 0 and
    * samples 120,0,0 it returns 120, and with all zeros it returns 0.
    */
   private float getBestSpeed()
   {
      float result = 0;

      if (derivedSpeed > 0)
      {
         result = derivedSpeed;
      }
      else if (speedSample3 > 0)
      {
         result = speedSample3;
      }
      else if (speedSample2 > 0)
      {
         result = speedSample2;
      }
      else if (speedSample1 > 0)
      {
         result = speedSample1;
      }
      return result;
   }

   /**
    * Same fallback order as getBestSpeed, applied to the odometer window.
    */
   private float getBestOdometer()
   {
      float result = 0;

      if (derivedOdometer > 0)
      {
         result = derivedOdometer;
      }
      else if (odometerSample3 > 0)
      {
         result = odometerSample3;
      }
      else if (odometerSample2 > 0)
      {
         result = odometerSample2;
      }
      else if (odometerSample1 > 0)
      {
         result = odometerSample1;
      }
      return result;
   }

   private void stopDrivingCount()
   {
      // Locks the instance; the lock is reentrant, so callers already holding it, such as
      // setStatus inside changeStatus, can call this.
      synchronized (this)
      {
         try
         {
            if (drivingCount > 0)
            {
               logger.debug("CStatusMachine.stopToDriving() - stoped");
               drivingCount = 0;
            }
         }
         catch (Exception success)
         {
            logger.errorWithThrowable("Exception caught", success);
         }
      }
   }

   private void stopAutoOnDutyCount()
   {
      synchronized (this)
      {
         try
         {
            // The count is only cleared when auto on duty is enabled; otherwise it is never
            // incremented, so it stays 0.
            if (autoOnDutyEnabled && autoOnDutyCount > 0)
            {
               logger.debug("CStatusMachine.stopToAutoOnDuty() - stoped");
               autoOnDutyCount = 0;
            }
         }
         catch (Exception e)
         {
            logger.errorWithThrowable("Exception caught", e);
         }
      }
   }

   /**
    * Main record builder for the current driver's status: unflagged, with the co-driver's id as
    * event count and waiting time 1 for status 11. It returns null under the same conditions as
    * createRecord. Every automatic and manual write for the current driver goes through here.
    */
   private StatusRecord createStatusRecord()
   {
      StatusRecord result = null;
      DriverSession coDriver = DataManager.getInstance(context).getCurrentDriver();

      if (coDriver != null)
      {
         RuleRecord rule = coDriver.getCurrentRule();

         if (rule != null && rule.isComplete())
         {
            Calendar timeAsCalendar = TimeSyncManager.getInstance(context).getCurrentTime();
            result = new StatusRecord();
            result.setDriverId(coDriver.getProfile() != null && coDriver.getProfile().getTimeoutMillis() != null ? String.valueOf(coDriver.getProfile().getTimeoutMillis())
                  : "-1");
            result.setStatusTime(timeAsCalendar);
            result.setEndTime(timeAsCalendar);
            // Status 11 is stored with status code 1
            if (status == 11)
            {
               // Code 11 is stored as 1, and waiting time is set to 1 further down, which is what
               // the constructor, refreshStatus and resetStatus map back to 11.
               result.setStatusCode(1);
            }
            else
            {
               result.setStatusCode(status);
            }
            boolean flag = false;
            
            result.setFlagged(flag);
            result.setLocation(rule.getTimezone());
            result.setEndLocation(rule.describeActiveWindows(context));
            result.setLatitude(lastReading.getLatitude());
            result.setLongitude(lastReading.getLongitude());
            result.setVehicleId("");
            result.setAccuracy(getBestSpeed());
            result.setAverageSpeed(Float.valueOf(getBestOdometer()));
            
            // Without samples, fall back to the values saved in the preferences
            // while the current driver is driving.
            if (getBestSpeed() == 0 || getBestOdometer() == 0)
            {
                // The fallback applies only while the stored status code is 2; for example, after
                // resetSamples, accuracy comes from ODOMETER_PREFERENCE_KEY and average speed from
                // DERIVED_ODOMETER_PREFERENCE_KEY.
                DriverSession driverSession = DataManager.getInstance(context).getCurrentDriver();

                if (driverSession != null && (driverSession.getCurrentStatus(context) != null && driverSession.getCurrentStatus(context).getStatusCode() == 2))
                {
                    if (getBestSpeed() == 0)
                    {
                        result.setAccuracy(prefs.getFloat("ODOMETER_PREFERENCE_KEY", 0));
                    }

                    if (getBestOdometer() == 0)
                    {
                        result.setAverageSpeed(Float.valueOf(prefs.getFloat("DERIVED_ODOMETER_PREFERENCE_KEY", 0)));
                    }
                }
            }
            
            result.setDriverName("");
            result.setTruck("");
            result.setDefectFound(false);
            result.setTrailer(null);
            result.setDbKey(null);

            if (rule.getDescription() != null && !rule.getDescription().equals(""))
            {
               try
               {
                  result.setRuleSetId(Integer.valueOf(rule.getDescription()));
               }
               catch (Exception e)
               {
                  result.setRuleSetId((Integer) null);
               }

            }
            else
            {
               result.setRuleSetId((Integer) null);
            }

            result.setNote(rule.getCode());
            result.setBreakTimeUsed(rule.getResetHours().intValue());
            result.setRestBreakMinutes(rule.getEnabled().booleanValue() ? 7 : 8);
            // Event count is the co-driver's id as an integer, or null when there is no co-driver.
            DriverSession coDriverSession = DataManager.getInstance(context).getCoDriver();
            result.setEventCount(coDriverSession != null ? Integer.valueOf(coDriverSession.getDriverId()) : null);
            result.setRestTime(0);
            result.setMarker(null);
            result.setLabel(rule.getName());

            if (status == 11)
            {
               result.setWaitingTime(1);
            }
            else
            {
               result.setWaitingTime(0);
            }
         }
      }

      return result;
   }
   
   @Override
   public final double getSpeed()
   {
      // Returns the value set on the last reading processed while not paused: the ECM odometer
      // when positive, otherwise the derived odometer, and 0 before any reading.
      return speed;
   }
   
   @Override
   public final void setVehicleStatus(int pvtVehicleStatus)
   {
      try
      {
         // Only a real change broadcasts, so repeated readings with the same vehicle status send
         // nothing.
         if (vehicleStatus != pvtVehicleStatus)
         {
            vehicleStatus = pvtVehicleStatus;
            Intent intent = new Intent("com.briratro.redbull.android.data.StatusMachine.VehicleStatus");
            context.sendBroadcast(intent);
         }
      }
      catch (Exception e)
      {
         logger.errorWithThrowable("Exception caught", e);
      }
   }

   @Override
   public final void onClockTick(long tick)
   {
      // The synced clock drives both the hour boundary and the check below; the tick argument only
      // decides when the boundary is recomputed.
      Calendar now = TimeSyncManager.getInstance(context).getCurrentTime();
      
      // Recomputes the next full hour from now; for example, 14:37:20 gives 15:00:00.000. This
      // also happens on the first tick.
      if (forcedStatusTime == null || forcedStatusTime.getTimeInMillis() < tick)
      {
         forcedStatusTime = (Calendar) now.clone();
         forcedStatusTime.set(Calendar.MINUTE, 0);
         forcedStatusTime.set(Calendar.SECOND, 0);
         forcedStatusTime.set(Calendar.MILLISECOND, 0);
         forcedStatusTime.add(Calendar.HOUR_OF_DAY, 1);
      }

      // After the block above, the boundary is already past now whenever tick had passed it, so
      // this runs only when tick is at or before the boundary while the synced time is beyond it.
      if (forcedStatusTime.getTimeInMillis() < now.getTimeInMillis())
      {
         // Cloned before the boundary is advanced below, so the record keeps the crossed hour as
         // its time.
         Calendar time = (Calendar) forcedStatusTime.clone();

         synchronized (this)
         {
            statusPending = false;
            stopAutoOnDutyCount();
            stopDrivingCount();
            // Clears statusPending because this record captures the current status, including any
            // change not yet written.
            StatusRecord record = createStatusRecord();

            if (record != null && record.getDriverId() != null)
            {
               record.setAutomated(1);
               record.setCycleLimit(0);
               record.setStatusTime(time);
               record.setEndTime(time);

               // A non-null record implies a current driver existed when it was built, so this
               // call has a session to apply to.
               DataManager.getInstance(context).getCurrentDriver().applyStatusChange(context, record, true, 0);
               logger.info("forceDrivingStatus: " + record);
            }
         }

         // Advances one hour per tick, so a gap of several hours produces one record per later
         // tick, not several at once.
         forcedStatusTime.add(Calendar.HOUR_OF_DAY, 1);
      }

      // While the current driver's rule set is active, every tick writes an automated record with
      // the current status.
      DriverSession driver = DataManager.getInstance(context).getCurrentDriver();

      if (driver != null)
      {
         if (driver.isRuleSetActive())
         {
            synchronized (this)
            {
               statusPending = false;
               StatusRecord record = createStatusRecord();

               if (record != null && record.getDriverId() != null)
               {
                  record.setAutomated(2);
                  record.setCycleLimit(0);
                  DataManager.getInstance(context).getCurrentDriver().applyStatusChange(context, record, true, 0);
               }
            }
         }
      }

      DriverSession coDriver = DataManager.getInstance(context).getCoDriver();

      if (coDriver != null)
      {
         if (coDriver.isRuleSetActive())
         {
            synchronized (this)
            {
               statusPending = false;
               // The co-driver's getRemainingDutyHours value is used as the record's status code,
               // the same value getCoDriverAllowedStatuses switches on.
               int remainingDutyHours = DataManager.getInstance(context).getCoDriver().getRemainingDutyHours(context);
               StatusRecord record = createRecord(remainingDutyHours);

               if (record != null && record.getDriverId() != null)
               {
                  record.setAutomated(2);
                  record.setCycleLimit(0);
                  DataManager.getInstance(context).getCoDriver().applyStatusChange(context, record, true, 0);
               }
            }
         }
      }
   }

   @Override
   public final void updatePvtData(VehicleStatus vehicleStatus)
   {
     
      try
      {
         // While paused, the reading is stored without sampling, copying values or changing
         // status.
         if (paused)
         {
            lastReading = vehicleStatus;
         }
         else
         {
            synchronized (this)
            {
               // Sample windows advance only on code-zero readings.
               if (vehicleStatus.isEcmCodeZero())
               {
                  // Sample array
                  if (speedSample1 == 0)
                  {
                     // A zero value leaves the slot empty, so the next reading fills the same
                     // slot. For example, ECM values 1000, 1010, 1020 give derivedSpeed 1020.
                     speedSample1 = vehicleStatus.getEcmOdometer();
                  }
                  else if (speedSample2 == 0)
                  {
                     speedSample2 = vehicleStatus.getEcmOdometer();
                  }
                  else if (speedSample3 == 0)
                  {
                     speedSample3 = vehicleStatus.getEcmOdometer();
                     derivedSpeed = validateSample(speedSample1, speedSample2, speedSample3);
                  }
                  else
                  {
                     // Once full, the window slides; for example, 1010,1020 followed by 1500 gives
                     // 1010,1020,1500, the second step fails and derivedSpeed becomes 1020.
                     speedSample1 = speedSample2;
                     speedSample2 = speedSample3;
                     speedSample3 = vehicleStatus.getEcmOdometer();
                     derivedSpeed = validateSample(speedSample1, speedSample2, speedSample3);
                  }

                  if (odometerSample1 == 0)
                  {
                     odometerSample1 = vehicleStatus.getDerivedOdometer();
                  }
                  else if (odometerSample2 == 0)
                  {
                     odometerSample2 = vehicleStatus.getDerivedOdometer();
                  }
                  else if (odometerSample3 == 0)
                  {
                     odometerSample3 = vehicleStatus.getDerivedOdometer();
                     derivedOdometer = validateSample(odometerSample1, odometerSample2, odometerSample3);
                  }
                  else
                  {
                     odometerSample1 = odometerSample2;
                     odometerSample2 = odometerSample3;
                     odometerSample3 = vehicleStatus.getDerivedOdometer();
                     derivedOdometer = validateSample(odometerSample1, odometerSample2, odometerSample3);
                  }
                  
                  // Saved on every code-zero reading; both values are 0 until each window has
                  // filled.
                  saveOdometer(derivedSpeed, derivedOdometer);
               }

               // Reuse the last reading's values when the current reading isn't code zero
               if (lastReading != null && !vehicleStatus.isEcmCodeZero())
               {
                  // These values are written into the incoming object, and it becomes lastReading
                  // below, so the last code-zero values carry through a run of non-code-zero
                  // readings and are saved again each time.
                  vehicleStatus.setEcmOdometer(Float.valueOf(lastReading.getEcmOdometer()));
                  vehicleStatus.setDerivedOdometer(lastReading.getDerivedOdometer());
                  vehicleStatus.setSpeed(lastReading.getSpeed());
                  vehicleStatus.setIgnitionOn(lastReading.isIgnitionOn());
                  saveOdometer(lastReading.getEcmOdometer(), lastReading.getDerivedOdometer());
               }

               // Both branches use the same rule, ECM odometer when positive, otherwise derived;
               // the first branch also records it in firstSpeed.
               if (firstSpeed == 0)
               {
                  if (vehicleStatus.getEcmOdometer() > 0)
                  {
                     speed = (double) vehicleStatus.getEcmOdometer();
                  }
                  else
                  {
                     speed = vehicleStatus.getDerivedOdometer();
                  }

                  firstSpeed = speed;
               }
               else
               {
                  speed = vehicleStatus.getEcmOdometer() > 0 ? (double) vehicleStatus.getEcmOdometer() : vehicleStatus.getDerivedOdometer();
               }

               // Ignition went from off to on
               boolean onStart = (lastReading == null || !lastReading.isIgnitionOn()) && vehicleStatus.isIgnitionOn();
               // With no previous reading, the ignition, ECM-good and code-zero checks all count
               // as changes.
               boolean badData = lastReading == null || lastReading.isEcmGood() != vehicleStatus.isEcmGood();
               boolean codeZero = lastReading == null || lastReading.isEcmCodeZero() != vehicleStatus.isEcmCodeZero();
               // Compares against the previous reading's connectivity, then stores the new value
               // for the next call.
               boolean cellular = lastHardwareFlag != DeviceInfoManager.getInstance(context).isNetworkConnected();
               lastHardwareFlag = DeviceInfoManager.getInstance(context).isNetworkConnected();
               // From here on, lastReading and vehicleStatus are the same object, so checks on
               // either see the current reading.
               lastReading = vehicleStatus;
               
               if (!paused)
               {
                  // Vehicle status and automatic driver status changes are driven only by
                  // code-zero readings.
                  if (lastReading.isEcmCodeZero())
                  {
                     try
                     {
                        // With ignition on, 2 becomes 1 when driving or 0 when parked, 1 becomes 0
                        // when parked, and 0 becomes 1 when driving; other vehicle states leave it
                        // unchanged. With ignition off it always becomes 0.
                        if (vehicleStatus.isIgnitionOn())
                        {
                           if (this.vehicleStatus == 2)
                           {
                               if (lastReading.getVehicleState() == VehicleStatus.STATE_DRIVING)
                               {
                                   setVehicleStatus(1);
                               }
                               else if (lastReading.getVehicleState() == VehicleStatus.STATE_PARKED)
                               {
                                   setVehicleStatus(0);
                               }
                           }
                           else if (this.vehicleStatus == 1)
                           {
                               if (lastReading.getVehicleState() == VehicleStatus.STATE_PARKED)
                               {
                                   setVehicleStatus(0);
                               }
                           }
                           else if (this.vehicleStatus == 0)
                           {
                               if (lastReading.getVehicleState() == VehicleStatus.STATE_DRIVING)
                               {
                                   setVehicleStatus(1);
                               }
                           }
                        }
                        else
                        {
                           setVehicleStatus(0);
                        }
                     }
                     catch (Exception e)
                     {
                        logger.errorWithThrowable("Exception caught", e);
                     }

                     DriverSession driver = DataManager.getInstance(context).getCurrentDriver();

                     // Automatic driver status changes are skipped in simulation mode, but still
                     // run when there is no current driver.
                     if (driver == null || !driver.isSimulationMode())
                     {
                        // Statuses 1, 3, 4 and 11 count toward 2 while driving; status 2 counts
                        // toward 3 while parked. Readings with ignition off in these first
                        // statuses leave drivingCount unchanged.
                        switch (status)
                        {
                           case 3:
                           case 4:
                           case 1:
                           case 11:
                           {
                              if (vehicleStatus.isIgnitionOn())
                              {
                                 // Without the auto on duty timer, starting the engine switches to driving right away
                                 if (!autoOnDutyEnabled && onStart)
                                 {
                                    // This change is written by the statusPending block further
                                    // down in this method.
                                    setStatus(2);
                                 }
                                 else if (lastReading.getVehicleState() == VehicleStatus.STATE_DRIVING)
                                 {
                                    // For example, with pvtSeconds 5 and drivingSeconds 30 the
                                    // threshold is 35, so the seventh consecutive driving reading
                                    // switches to 2; a non-driving reading with ignition on resets
                                    // the count.
                                    synchronized (this)
                                    {
                                       try
                                       {
                                          if (drivingCount == 0)
                                          {
                                             logger.debug("StatusMachine.countToDriving() - started");
                                          }
                                          
                                          drivingCount = drivingCount + pvtSeconds;

                                          if (drivingCount >= (drivingSeconds + pvtSeconds))
                                          {
                                             if (!paused)
                                             {
                                                int statusBefore = status;
                                                logger.debug("CStatusMachine.countToDriving() " + String.valueOf(statusBefore) + "-> " + String.valueOf(2));
                                                // Driving
                                                setStatus(2);
                                                // Cleared because the record is written right here;
                                                // otherwise the statusPending block below would
                                                // write a second record for the same change.
                                                statusPending = false;
                                                stopDrivingCount();
                                                StatusRecord record = createStatusRecord();

                                                if (record != null && record.getDriverId() != null)
                                                {
                                                   record.setAutomated(0);
                                                   record.setCycleLimit(0);
                                                   DataManager.getInstance(context).getCurrentDriver().applyStatusChange(context, record, true, 0);

                                                   // Warning type 0 is sent only when the reading's
                                                   // ECM-good flag is false, the driver shows HOS
                                                   // warnings and DataManager is not active.
                                                   if (lastReading != null && !lastReading.isEcmGood() && DataManager.getInstance(context).getCurrentDriver().showsHosWarnings() && !DataManager.getInstance(context).isActive())
                                                   {
                                                      Intent warning = new Intent("com.briratro.redbull.android.Warning");
                                                      warning.putExtra("com.briratro.redbull.android.Warning.Type", 0);
                                                      context.sendBroadcast(warning);
                                                   }

                                                   // FLAG_ACTIVITY_NEW_TASK is required because the
                                                   // activity is started from the application context.
                                                   if (!AtvHosDashboard.visible)
                                                   {
                                                      Intent startIntent = new Intent(context, AtvHosDashboard.class);
                                                      startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                      context.startActivity(startIntent);
                                                   }

                                                   Intent statusSignal = new Intent("com.briratro.redbull.android.data.StatusMachine.DriverStatus");
                                                   context.sendBroadcast(statusSignal);
                                                }
                                             }
                                             else
                                             {
                                                stopDrivingCount();
                                             }
                                          }
                                       }
                                       catch (Exception e)
                                       {
                                          logger.errorWithThrowable("Exception caught", e);
                                       }
                                    }
                                 }
                                 else
                                 {
                                    stopDrivingCount();
                                 }
                              }
                              break;
                           }

                           // Driving
                           case 2:
                           {
                              // Ignition off in status 2 switches to 3 at once, and the
                              // statusPending block writes it; ignition on counts parked readings
                              // instead.
                              if (lastReading.isIgnitionOn())
                              {
                                 if (lastReading.getVehicleState() == VehicleStatus.STATE_PARKED)
                                 {
                                    synchronized (this)
                                    {
                                       try
                                       {
                                          if (autoOnDutyEnabled)
                                          {
                                             if (autoOnDutyCount == 0)
                                             {
                                                logger.debug("CStatusMachine.countToAutoOnDuty() - started");
                                             }

                                             autoOnDutyCount += pvtSeconds;

                                             // For example, with 5 minutes and pvtSeconds 5 the
                                             // threshold is 305 seconds, reached on the 61st
                                             // consecutive parked reading; with auto on duty
                                             // disabled, status 2 stays while parked.
                                             if (autoOnDutyCount >= ((autoOnDutyMinutes * 60) + pvtSeconds))
                                             {
                                                if (!paused)
                                                {
                                                   int statusBefore = status;
                                                   logger.debug("CStatusMachine.countToAutoOnDuty() " + String.valueOf(statusBefore) + "-> " + String.valueOf(3));
                                                   setStatus(3);
                                                   statusPending = false;
                                                   stopAutoOnDutyCount();
                                                   StatusRecord record = createStatusRecord();

                                                   if (record != null && record.getDriverId() != null)
                                                   {
                                                      record.setAutomated(0);
                                                      record.setCycleLimit(0);
                                                      DataManager.getInstance(context).getCurrentDriver().applyStatusChange(context, record, true, 0);
                                                      
                                                      if (lastReading != null && !lastReading.isEcmGood() && DataManager.getInstance(context).getCurrentDriver().showsHosWarnings() && !DataManager.getInstance(context).isActive())
                                                      {
                                                         Intent warning = new Intent("com.briratro.redbull.android.Warning");
                                                         warning.putExtra("com.briratro.redbull.android.Warning.Type", 0);
                                                         context.sendBroadcast(warning);
                                                      }

                                                      if (!AtvHosDashboard.visible)
                                                      {
                                                         Intent startIntent = new Intent(context, AtvHosDashboard.class);
                                                         startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                         context.startActivity(startIntent);
                                                      }

                                                      Intent statusSignal = new Intent("com.briratro.redbull.android.data.StatusMachine.DriverStatus");
                                                      context.sendBroadcast(statusSignal);
                                                   }
                                                }
                                                else
                                                {
                                                   stopAutoOnDutyCount();
                                                }
                                             }
                                          }
                                       }
                                       catch (Exception e)
                                       {
                                          logger.errorWithThrowable("Exception caught", e);
                                       }
                                    }
                                 }
                                 else
                                 {
                                    // Any non-parked reading with ignition on restarts the parked
                                    // count.
                                    stopAutoOnDutyCount();
                                 }
                              }
                              else
                              {
                                 setStatus(3);
                              }
                              break;
                           }

                           default:
                           {
                              logger.error("StatusMachine updatePvtData - unexpected status: " + String.valueOf(status));
                              break;
                           }
                        }
                     }
                  }

                  // Code-zero and ECM-good flips both broadcast the hardware signal, whether or
                  // not this reading is code zero.
                  if (codeZero || badData)
                  {
                     Intent signal = new Intent("com.briratro.redbull.android.data.StatusMachine.Hardware");
                     context.sendBroadcast(signal);
                  }

                  // At this point lastReading is the current reading, so this branch runs for
                  // non-code-zero readings.
                  if (lastReading != null && !lastReading.isEcmCodeZero())
                  {
                     if (!warningSent)
                     {
                        warningSent = true;

                        if (DataManager.getInstance(context).getCurrentDriver().showsHosWarnings())
                        {
                           Intent warning = new Intent("com.briratro.redbull.android.Warning");
                           warning.putExtra("com.briratro.redbull.android.Warning.Type", 2);
                           context.sendBroadcast(warning);
                        }

                        // changeStatus sets the status and writes its own record, so statusPending
                        // is already clear when the block below runs.
                        if (status == 2)
                        {
                           changeStatus(3, "", 0);
                        }                        
                     }
                  }
                  else
                  {
                     // A code-zero reading re-arms the warning for the next run of non-code-zero
                     // readings.
                     warningSent = false;
                  }

                  // Writes changes made by setStatus above that were not already written, such as
                  // the ignition-off switch or the immediate switch to 2 on engine start.
                  if (statusPending)
                  {
                     statusPending = false;
                     StatusRecord record = createStatusRecord();

                     if (record != null && record.getDriverId() != null)
                     {
                        record.setAutomated(0);
                        record.setCycleLimit(0);
                        DataManager.getInstance(context).getCurrentDriver().applyStatusChange(context, record, true, 0);
                        
                        if (lastReading != null && !lastReading.isEcmGood()
                                         && DataManager.getInstance(context).getCurrentDriver().showsHosWarnings()
                                         && !DataManager.getInstance(context).isActive())
                        {
                           Intent warning = new Intent("com.briratro.redbull.android.Warning");
                           warning.putExtra("com.briratro.redbull.android.Warning.Type", 0);
                           context.sendBroadcast(warning);
                        }

                        if (!AtvHosDashboard.visible)
                        {
                           Intent startIntent = new Intent(context, AtvHosDashboard.class);
                           startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           context.startActivity(startIntent);
                        }

                        Intent statusSignal = new Intent("com.briratro.redbull.android.data.StatusMachine.DriverStatus");
                        context.sendBroadcast(statusSignal);
                     }
                  }

                  // Record hardware and connectivity changes as a system status
                  if (codeZero || badData || cellular)
                  {
                     // Flag values add up per change: a code-zero flip gives 32 if now code zero,
                     // else 4; an ECM-good flip adds 8 if now good, else 1; a connectivity flip
                     // adds 16 if now connected, else 2. For example, losing code zero while the
                     // network drops gives 6.
                     StatusRecord record;
                     int flag = 0;

                     if (lastReading != null)
                     {
                        if (codeZero)
                        {
                           if (lastReading.isEcmCodeZero())
                           {
                              flag = 32;
                           }
                           else
                           {
                              flag = 4;
                           }
                        }
                        
                        if (badData)
                        {
                           if (lastReading.isEcmGood())
                           {
                              flag += 8;
                           }
                           else
                           {
                              flag += 1;
                           }
                        }
                     }
                     
                     if (cellular)
                     {
                        if (lastHardwareFlag)
                        {
                           flag += 16;
                        }
                        else
                        {
                           flag += 2;
                        }
                     }
                     
                     record = createStatusRecord();
                     if (record != null && record.getDriverId() != null)
                     {
                        // System
                        record.setStatusCode(5);
                        // The status code is replaced with 5 after createStatusRecord, and the
                        // combined flag goes into the cycle limit field.
                        record.setCycleLimit(flag);
                        // Applied with false as the third argument, unlike driver status records,
                        // which use true.
                        DataManager.getInstance(context).getCurrentDriver().applyStatusChange(context, record, false, 0);
                     }
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any exception ends processing of this reading; counters, samples and lastReading
         // changes already made stay in place.
         logger.errorWithThrowable("Exception caught", e);
      }
   }

   @Override
   public final void setStatusWithNote(final String note)
   {
      synchronized (this)
      {
         // The record reflects the status field, so a change not yet written is captured here; the
         // note is stored in the driver name field with automated 3.
         statusPending = false;
         StatusRecord record = createStatusRecord();
         if (record != null && record.getDriverId() != null)
         {
            record.setAutomated(3);
            record.setCycleLimit(0);
            record.setRestTime(0);
            record.setDriverName(note);
            DataManager
                  .getInstance(context)
                  .getCurrentDriver()
                  .applyStatusChange(context, record, true, 0);
         }
      }
   }

   @Override
   public final void setEngineState(final boolean engineOn)
   {
      synchronized (this)
      {
         StatusRecord record = createStatusRecord();

         if (record != null && record.getDriverId() != null)
         {
            record.setAutomated(0);
            // System
            record.setStatusCode(5);
            // Cycle limit is 32 when the engine is on and 4 when it is off, written as a status 5
            // record like the hardware records.
            record.setCycleLimit(engineOn ? 32 : 4);
            DataManager.getInstance(context).getCurrentDriver().applyStatusChange(context, record, false, 0);
         }
      }
   }

   @Override
   public final boolean changeStatus(int statusCode, String comments,
           int source)
   {
      // Returns true only when a pending change is written; an unchanged code, a code outside 1,
      // 2, 3, 4 and 11, a missing record or an exception all give false.
      boolean result = true;

      synchronized (this)
      {
         try
         {
            if (!paused)
            {
               // From any of the five statuses, each of the other four codes is accepted; the same
               // code is ignored by setStatus.
               switch (status)
               {
                  case 1:
                  {
                     if ((statusCode == 4))
                     {
                        setStatus(4);
                     }
                     else if ((statusCode == 3))
                     {
                        setStatus(3);
                     }
                     else if ((statusCode == 2))
                     {
                        setStatus(2);
                     }
                     else if ((statusCode == 11))
                     {
                        setStatus(11);
                     }
                     break;
                  }

                  // Driving
                  case 2:
                  {
                     if ((statusCode == 3))
                     {
                        setStatus(3);
                     }
                     else if ((statusCode == 1))
                     {
                        setStatus(1);
                     }
                     else if ((statusCode == 4))
                     {
                        setStatus(4);
                     }
                     else if ((statusCode == 11))
                     {
                        setStatus(11);
                     }
                     break;
                  }

                  case 3:
                  {
                     if ((statusCode == 1))
                     {
                        setStatus(1);
                     }
                     else if ((statusCode == 4))
                     {
                        setStatus(4);
                     }
                     else if ((statusCode == 2))
                     {
                        setStatus(2);
                     }
                     else if ((statusCode == 11))
                     {
                        setStatus(11);
                     }
                     break;
                  }

                  case 4:
                  {
                     if ((statusCode == 1))
                     {
                        setStatus(1);
                     }
                     else if ((statusCode == 3))
                     {
                        setStatus(3);
                     }
                     else if ((statusCode == 2))
                     {
                        setStatus(2);
                     }
                     else if ((statusCode == 11))
                     {
                        setStatus(11);
                     }
                     break;
                  }

                  case 11:
                  {
                     if ((statusCode == 3))
                     {
                        setStatus(3);
                     }
                     else if ((statusCode == 4))
                     {
                        setStatus(4);
                     }
                     else if ((statusCode == 2))
                     {
                        setStatus(2);
                     }
                     else if ((statusCode == 1))
                     {
                        setStatus(1);
                     }
                     break;
                  }

                  default:
                  {
                     logger.error("StatusMachine changeStatus - unexpected status: " + String.valueOf(status));
                     break;
                  }
               }
            }

            // This also writes a change that setStatus raised earlier and that has not yet been
            // written.
            if (statusPending)
            {
               statusPending = false;
               StatusRecord record = createStatusRecord();

               if (record != null && record.getDriverId() != null)
               {
                  record.setAutomated(0);
                  record.setCycleLimit(0);

                  // Non-empty comments go into the driver name field, and latitude and longitude
                  // are zeroed for that record.
                  if (!comments.equalsIgnoreCase(""))
                  {
                     record.setDriverName(comments);
                     record.setLatitude(0);
                     record.setLongitude(0);
                  }

                  // The source value is passed through to the session; the other writers in this
                  // class pass 0.
                  DataManager.getInstance(context).getCurrentDriver().applyStatusChange(context, record, true, source);
                  
                  if (lastReading != null && !lastReading.isEcmGood()
                                  && !DataManager.getInstance(context).isActive()
                                  && DataManager.getInstance(context).getCurrentDriver().showsHosWarnings())
                  {
                     Intent warning = new Intent("com.briratro.redbull.android.Warning");
                     warning.putExtra("com.briratro.redbull.android.Warning.Type", 0);
                     context.sendBroadcast(warning);
                  }

                  Intent signal = new Intent("com.briratro.redbull.android.data.StatusMachine.DriverStatus");
                  context.sendBroadcast(signal);
                  return result;
               }
            }
         }
         catch (Exception e)
         {
            logger.errorWithThrowable("Exception caught", e);
            return false;
         }
         // No status was saved
         result = false;
      }
      // Reached when nothing was written, for example paused with no pending change, so the result
      // is false.
      return result;
   }

   @Override
   public final int getStatus()
   {
      return this.status;
   }

   @Override
   public final int getRemainingTime(int dutyType)
   {
      // Delegates to the current driver's session and does not check for a missing driver.
      return DataManager.getInstance(context).getCurrentDriver().getRuleDuration(dutyType);
   }

   @Override
   public final boolean requestStatus(int statusCode, String comments,
           int source)
   {
      boolean result = true;

      try
      {
         // The requested code goes straight into a record for the co-driver, with no transition
         // check, and the status field is left unchanged.
         StatusRecord record = createRecord(statusCode);

         if (record != null && record.getDriverId() != null)
         {
            record.setAutomated(0);
            record.setCycleLimit(0);

            if (!comments.equalsIgnoreCase(""))
            {
               record.setDriverName(comments);
               record.setLatitude(0);
               record.setLongitude(0);
            }

            // Applied to the co-driver's session, while the warning check below uses the current
            // driver's settings.
            DataManager.getInstance(context).getCoDriver().applyStatusChange(context, record, true, source);
           
            if (lastReading != null && !lastReading.isEcmGood()
                            && !DataManager.getInstance(context).isActive()
                            && DataManager.getInstance(context).getCurrentDriver().showsHosWarnings())
            {
               Intent warning = new Intent("com.briratro.redbull.android.Warning");
               warning.putExtra("com.briratro.redbull.android.Warning.Type", 0);
               context.sendBroadcast(warning);
            }

            Intent signal = new Intent("com.briratro.redbull.android.data.StatusMachine.DriverStatus");
            context.sendBroadcast(signal);
         }
         else
         {
            // False when no driver or a missing or incomplete rule leaves no record.
            result = false;
         }
      }
      catch (Exception e)
      {
         logger.errorWithThrowable("Exception caught", e);
         result = false;
      }
      return result;
   }

   @Override
   public final void refreshStatus()
   {
      // Resyncs the status field from the stored record, mapping code 1 with waiting time 1 to 11;
      // it does nothing without a driver or a stored record.
      DriverSession driver = DataManager.getInstance(context).getCurrentDriver();

      if (driver != null)
      {
         StatusRecord current = driver.getCurrentStatus(context);

         if (current != null)
         {
            int currentStatus = current.getStatusCode();
            
            // Status code 1 with waiting time 1 is kept as status 11
            if (current.getStatusCode() == 1 && current.getWaitingTime() == 1)
            {
               currentStatus = 11;
            }
            
            // Only an actual difference clears pending work and counters and broadcasts; an equal
            // status leaves everything as it is.
            if (status != currentStatus)
            {
               status = currentStatus;
               statusPending = false;
               stopAutoOnDutyCount();
               stopDrivingCount();
               Intent signal = new Intent("com.briratro.redbull.android.data.StatusMachine.DriverStatus");
               context.sendBroadcast(signal);
            }
         }
      }
   }

   @Override
   public final void resetStatus()
   {
      // Unlike refreshStatus, this always clears pending work and counters and broadcasts once a
      // driver exists.
      DriverSession driver = DataManager.getInstance(context).getCurrentDriver();

      if (driver != null)
      {
         StatusRecord record = driver.getCurrentStatus(context);

         if (record != null)
         {
            // Status code 1 with waiting time 1 is kept as status 11
            if (record.getStatusCode() == 1 && record.getWaitingTime() == 1)
            {
               status = 11;
            }
            else
            {
               status = record.getStatusCode();
            }
         }
         else
         {
            // With no stored record, the status falls back to 1.
            status = 1;
         }

         statusPending = false;
         stopAutoOnDutyCount();
         stopDrivingCount();
         Intent signal = new Intent("com.briratro.redbull.android.data.StatusMachine.DriverStatus");
         context.sendBroadcast(signal);
      }
   }

   @Override
   public final int getVehicleStatus()
   {
      return this.vehicleStatus;
   }

   // Statuses the current driver may switch to
   @Override
   public final List getAllowedStatuses()
   {
      // While DataManager is active, vehicle status is forced to 0 before the list is built,
      // broadcasting if it changes.
      if (DataManager.getInstance(context).isActive())
      {
         setVehicleStatus(0);
      }

      // Returns Integer codes in the order added; an empty list means no selection is offered.
      List allowed = null;
      allowed = new ArrayList();
      synchronized (this)
      {
         try
         {
            DriverSession driver = DataManager.getInstance(context).getCurrentDriver();

            // A missing current driver throws here, and the catch returns the list empty.
            if (driver.isSimulationMode())
            {
               // In simulation mode the list is filled only when not paused and the last reading
               // is code zero; status 2 remains selectable here.
               if (!paused && lastReading != null && lastReading.isEcmCodeZero())
               {
                  switch (status)
                  {
                     case 1:
                        allowed.add(3);
                        allowed.add(4);
                        allowed.add(2);
                        if (driver.getRuleSetType() == 2 || driver.getRuleSetType() == 5)
                        {
                           allowed.add(11);
                        }
                        break;

                     case 2:
                        allowed.add(3);
                        allowed.add(4);
                        allowed.add(1);
                        if (driver.getRuleSetType() == 2 || driver.getRuleSetType() == 5)
                        {
                           allowed.add(11);
                        }
                        break;

                     case 3:
                        allowed.add(4);
                        allowed.add(1);
                        allowed.add(2);
                        if (driver.getRuleSetType() == 2 || driver.getRuleSetType() == 5)
                        {
                           allowed.add(11);
                        }
                        break;

                     case 4:
                        allowed.add(3);
                        allowed.add(1);
                        allowed.add(2);
                        if (driver.getRuleSetType() == 2 || driver.getRuleSetType() == 5)
                        {
                           allowed.add(11);
                        }
                        break;

                     case 11:
                        allowed.add(3);
                        allowed.add(4);
                        allowed.add(2);
                        allowed.add(1);
                        break;

                     default:
                        break;
                  }
               }
            }
            else
            {
               // Outside simulation, nothing is offered while paused or while vehicle status is 1
               // on a code-zero reading.
               if (paused || (vehicleStatus == 1 && lastReading != null && lastReading.isEcmCodeZero()))
               {
                  // Nothing may be selected while paused or while driving
               }
               else
               {
                  switch (status)
                  {
                     case 2:
                        allowed.add(3);
                        allowed.add(4);
                        allowed.add(1);
                        // From status 2, code 11 is offered regardless of rule set type; from the
                        // other statuses it needs rule set type 2 or 5.
                        allowed.add(11);
                        break;

                     case 3:
                        allowed.add(4);
                        allowed.add(1);
                        // Code 2 is offered only when auto on duty is disabled and the last
                        // reading has ignition on.
                        if (!autoOnDutyEnabled && lastReading.isIgnitionOn())
                        {
                           allowed.add(2);
                        }
                        if (driver.getRuleSetType() == 2 || driver.getRuleSetType() == 5)
                        {
                           allowed.add(11);
                        }
                        break;

                     case 4:
                        allowed.add(3);
                        allowed.add(1);
                        if (!autoOnDutyEnabled && lastReading.isIgnitionOn())
                        {
                           allowed.add(2);
                        }
                        if (driver.getRuleSetType() == 2 || driver.getRuleSetType() == 5)
                        {
                           allowed.add(11);
                        }
                        break;

                     case 1:
                        allowed.add(3);
                        allowed.add(4);
                        if (!autoOnDutyEnabled && lastReading.isIgnitionOn())
                        {
                           allowed.add(2);
                        }
                        if (driver.getRuleSetType() == 2 || driver.getRuleSetType() == 5)
                        {
                           allowed.add(11);
                        }
                        break;
                     
                     case 11:
                         allowed.add(3);
                         allowed.add(4);
                         if (!autoOnDutyEnabled && lastReading.isIgnitionOn())
                         {
                            allowed.add(2);
                         }
                         allowed.add(1);
                         break;
                  }
               }
            }
         }
         catch (Exception e)
         {
            // An exception leaves whatever codes were added before it in the returned list.
            logger.errorWithThrowable("Exception caught", e);
         }
      }
      return allowed;
   }

   // Statuses the co-driver may switch to
   @Override
   public final List getCoDriverAllowedStatuses()
   {
      // Uses the co-driver's getRemainingDutyHours value as the current code; code 2 is never
      // offered to the co-driver.
      List allowed = null;
      allowed = new ArrayList();

      try
      {
         DriverSession coDriver = DataManager.getInstance(context).getCoDriver();

         // Without a co-driver this throws, and the catch returns the list empty.
         switch (coDriver.getRemainingDutyHours(context))
         {
            // Code 1 offers 3 and 4, plus 11 for rule set type 2 or 5.
            case 1:
               allowed.add(3);
               allowed.add(4);
               
               if (coDriver.getRuleSetType() == 2 || coDriver.getRuleSetType() == 5)
               {
                  allowed.add(11);
               }
               break;
               
            case 2:
               allowed.add(3);
               allowed.add(4);
               allowed.add(1);
               if (coDriver.getRuleSetType() == 2 || coDriver.getRuleSetType() == 5)
               {
                  allowed.add(11);
               }
               break;
               
            case 3:
               allowed.add(4);
               allowed.add(1);
               if (coDriver.getRuleSetType() == 2 || coDriver.getRuleSetType() == 5)
               {
                  allowed.add(11);
               }
               break;
               
            case 4:
               allowed.add(3);
               allowed.add(1);
               if (coDriver.getRuleSetType() == 2 || coDriver.getRuleSetType() == 5)
               {
                  allowed.add(11);
               }
               break;
               
            case 11:
               allowed.add(3);
               allowed.add(4);
               allowed.add(1);
               break;
               
            default:
               break;
         }
      }
      catch (Exception e)
      {
         logger.errorWithThrowable("Exception caught", e);
      }

      return allowed;
   }

   @Override
   public final boolean isMoving()
   {
      // Reports the last reading's ECM-good flag, and false before any reading exists.
      boolean result = false;
      if (this.lastReading != null)
      {
         result = this.lastReading.isEcmGood();
      }
      return result;
   }

   @Override
   public final boolean isValid()
   {
      // Reports the last reading's code-zero flag, and false before any reading exists.
      boolean result = false;
      
      if (this.lastReading != null)
      {
         result = this.lastReading.isEcmCodeZero();
      }
      return result;
   }

   @Override
   public final void resetSamples()
   {
      // After clearing, windows refill from slot 1, derived values stay 0 until three readings
      // arrive, and createStatusRecord falls back to the preferences while the stored status is 2.
      this.speedSample1 = 0;
      this.speedSample2 = 0;
      this.speedSample3 = 0;
      this.derivedSpeed = 0;
      this.odometerSample1 = 0;
      this.odometerSample2 = 0;
      this.odometerSample3 = 0;
      this.derivedOdometer = 0;
   }
}
