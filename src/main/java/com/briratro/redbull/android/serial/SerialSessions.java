/*
 * Holds, in static fields, the credentials of the main driver and the co-driver and a pending
 * time-zone sync, and turns them into the next SerialPacket to send. setCredentials fills a slot,
 * createSession is polled by ServiceDispatcher and keeps building the same request while a slot
 * stays set, and resetSession clears a slot and reports through the registered SerialCallback.
 * When the main driver is reset and no drivers are stored, the result is held back until
 * onDriversUpdated stores a list. None of the methods synchronize, so all callers share one copy
 * of this state.
 */
package com.briratro.redbull.android.serial;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.serial.message.LoginRequest;
import com.briratro.redbull.android.serial.message.Record;
import com.briratro.redbull.android.serial.message.TimeZoneRequest;
import com.briratro.redbull.android.util.DeviceInfoManager;

import java.util.List;

public final class SerialSessions
{

    /**
     * Priority is main driver, then co-driver, then pending sync; with none of them set it returns
     * null. The boolean given to SerialPacket is true only for the co-driver login.
     */
    public static SerialPacket createSession(Context ctx, String timezone)
    {
        SerialPacket packet=null;
        Record message = null;

        if (mainDriverSet)
        {
            message = createRequest (mainDriverId, mainDriverKey, timezone, ctx);
            packet = new SerialPacket(message, false);
        }
        else if (coDriverSet)
        {
            message = createRequest (coDriverId, coDriverKey, timezone, ctx);
            packet = new SerialPacket(message, true);
        }
        else if (pendingSync)
        {
            // The timezone is only checked on this path; the login paths check it inside
            // createRequest.
            if (null==timezone)
                throw new IllegalArgumentException("Applciatin Objects is Null or Empty.");

            message = new TimeZoneRequest(timezone);
            packet = new SerialPacket(message, false);
        }
        return packet;
    }

    /**
     * Builds a LoginRequest whose build text names the app version, Android release, SDK level and
     * telephony device id, or "N/A" when there is no TelephonyManager or its id is null or empty.
     */
    private static Record createRequest(String username, String authKey, String timezone, Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DataManager dManager = DataManager.getInstance(context);
        DeviceInfoManager.getInstance(context);
        LoginRequest request;
        String deviceID = "N/A";
        String build = "";
        if(tm != null && tm.getDeviceId() != null && !tm.getDeviceId().equalsIgnoreCase(""))
        {
            deviceID = tm.getDeviceId();
            build = String.format("Driver App/Android - app_version=[%s] android_release=[%s] android_sdk=[%s] device_id=[%s]", new Object[] {
                    dManager.getAppVersion(), android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK, deviceID
            });
        } else
        {
            build = String.format("Driver App/Android - app_version=[%s] android_release=[%s] android_sdk=[%s] device_id=[%s]", new Object[] {
                    dManager.getAppVersion(), android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK, "N/A"
            });
        }
        String deviceIdentifier = DeviceInfoManager.getDeviceIdentifier();
        // A null username, key, device identifier or timezone throws IllegalArgumentException
        // instead of building a request.
        if (username == null || authKey == null
                || deviceIdentifier == null || build == null || timezone == null)
            throw new IllegalArgumentException(
                    "Applciatin Objects is Null or Empty.");
        request = new LoginRequest(username, authKey,
                deviceIdentifier, build, timezone);
        return request;
    }

    /**
     * Clearing the flag stops createSession from sending this driver's login again. A co-driver
     * reset always notifies the callback.
     */
    public static void resetSession(DriverDetails currentDriver, Context context, boolean coDriver) {
        if (coDriver) {
            coDriverId = "";
            coDriverKey = "";
            coDriverSet = false;
            notifyCallback(currentDriver, coDriver);
        } else {
            mainDriverId = "";
            mainDriverKey = "";
            mainDriverSet = false;

            // With a stored, non-empty driver list the callback is told at once; otherwise the
            // driver is kept in pendingData and pendingSync makes createSession send a
            // TimeZoneRequest.
            if (DataManager.getInstance(context).getDrivers() != null && DataManager.getInstance(context).getDrivers().size() != 0) {
                notifyCallback(currentDriver, false);
            } else {
                pendingData = currentDriver;
                pendingSync = true;
            }
        }
    }

    private static void notifyCallback(DriverDetails currentDriver, boolean coDriver) {
        if ( callback != null )
            callback.onLoginResult(currentDriver, coDriver);
    }

    public static void setCallback(SerialCallback listener)
    {
        callback = listener;
    }

    /**
     * Overwrites whatever the chosen slot held before; true selects the main driver, false the
     * co-driver.
     */
    public static void setCredentials(String driverId, String driverKey, boolean logMainDriverIn)
    {
        if (logMainDriverIn)
        {
            mainDriverId = driverId;
            mainDriverKey = driverKey;
            mainDriverSet = true;
        }
        else
        {
            coDriverId = driverId;
            coDriverKey = driverKey;
            coDriverSet = true;
        }
    }

    /**
     * Only when setDrivers reports success is the pending sync cleared and the held driver passed
     * to the callback, as a main-driver result.
     */
    public static void onDriversUpdated(List drivers, Context context)
    {
        boolean set = DataManager.getInstance(context).setDrivers(drivers);
        if (set)
        {
            pendingSync = false;
            notifyCallback(pendingData, false);
        }
    }

    /**
     * An empty id or key is what resetSession leaves behind; the Set flags, not the strings,
     * decide whether a login is sent.
     */
    private static boolean mainDriverSet = false;
    private static String mainDriverId = "";
    private static String mainDriverKey = "";
    private static boolean coDriverSet = false;
    private static String coDriverId = "";
    private static String coDriverKey = "";

    private static boolean pendingSync = false;
    /**
     * Set only by resetSession and read only by onDriversUpdated; it may be null if no reset has
     * stored a driver.
     */
    private static DriverDetails pendingData;

    private static SerialCallback callback = null;

}
