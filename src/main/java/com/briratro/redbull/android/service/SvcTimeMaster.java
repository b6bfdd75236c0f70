/*
 * Keeps the periodic sync going while it runs. On create it registers a receiver for its own alarm
 * action and one for Wi-Fi supplicant connection changes, and schedules a repeating alarm that
 * broadcasts that action every QTY_MIN_TO_SYNC minutes. The receivers start the sync services;
 * onDestroy unregisters both and cancels the alarm.
 */
package com.briratro.redbull.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

@SuppressWarnings("deprecation")
public class SvcTimeMaster extends Service {
    private IntentFilter syncFilter;
    private IntentFilter wifiFilter;
    protected AppLogger logger = null;
    private final BroadcastReceiver syncReceiver;
    private final BroadcastReceiver wifiReceiver;

    public SvcTimeMaster() {
        this.logger = null;
        // Receivers and filters are built in the constructor, so they exist before onCreate
        // registers them.
        this.wifiFilter = new IntentFilter("android.net.wifi.supplicant.CONNECTION_CHANGE");
        this.wifiReceiver = new WifiConnectReceiver(this);
        this.syncFilter = new IntentFilter("com.briratro.redbull.android.service.SvcTimeMaster");
        this.syncReceiver = new TimeSyncReceiver(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.logger = AppLogger.getInstance(this.getApplicationContext());
        this.registerReceiver(this.syncReceiver, this.syncFilter);
        this.registerReceiver(this.wifiReceiver, this.wifiFilter);
        int periodTime = AssetConfig.getInstance(this.getApplicationContext()).getInt("QTY_MIN_TO_SYNC");
        // Minutes to milliseconds, e.g. 15 gives 15 * 60 * 1000 = 900000 ms.
        int minFromMilliseconds = periodTime * 60 * 1000;
        this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        this.syncIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                        "com.briratro.redbull.android.service.SvcTimeMaster"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Type 2 is ELAPSED_REALTIME_WAKEUP, so the alarm wakes the device; the first tick fires
        // right away because the start time is now.
        this.alarmManager.setRepeating(2, SystemClock.elapsedRealtime(), minFromMilliseconds, this.syncIntent);


        String vname = "";
        try {
            // The version name serves only the log line and stays empty on failure.
            vname = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        logger.debug("Created V:" + vname);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncReceiver);
        unregisterReceiver(wifiReceiver);
        // Cancelling with the same PendingIntent stops the repeating alarm.
        alarmManager.cancel(syncIntent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        AppLogger.getInstance(this.getApplicationContext());
        AppLogger.info("Stopping service as the app has been swiped to close");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private AlarmManager alarmManager;
    private PendingIntent syncIntent;
}
