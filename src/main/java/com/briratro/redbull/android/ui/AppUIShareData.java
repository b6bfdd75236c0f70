/*
 * Holds process-wide state for the UI: a static application context and version string, a shared
 * screen stack, and plain getters and setters for drivers, events, stops, breaks, alerts, start
 * and end addresses, location, date, duty status, upload session and rule set. The setters store
 * the references they are given, so every caller sees and can change the same lists. onCreate runs
 * when the process starts: it initializes AppState, records the installed version, and clears a
 * pending upgrade flag once the installed version has moved past the recorded one. Any failure
 * during that check is only logged.
 */
package com.briratro.redbull.android.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.os.PowerManager;

import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.util.UpgradeVersionPrefs;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

import java.util.Calendar;
import java.util.List;
import java.util.Stack;

public class AppUIShareData extends Application {
    /**
     * Static copy of the application context, assigned in onCreate; code that reads it before the
     * Application is created gets null.
     */
    private static Context appContext;
    /**
     * Installed versionName, assigned in onCreate; it stays null if the package lookup throws.
     */
    public static String appVersion;
    /**
     * Raw stack handed out by getScreenStack as this same instance, so pushes and pops by any
     * caller are seen by all others.
     */
    private Stack screenStack = new Stack();
    private Boolean enabled = false;

    private List alerts, breaks, drivers, events;
    private Address endAddress;
    private GeoPoint location;
    private DutyStatus status;
    private List stops;
    private Address startAddress;
    private Calendar date;
    private EventUploader session;
    /**
     * Reads as 0 until setRuleSet is called.
     */
    private int ruleSet;

    public static Context getAppContext() {
        return appContext;
    }

    public final void setDutyStatus(DutyStatus dutyStatus) {
        this.status = dutyStatus;
    }

    public final void setLocation(GeoPoint geoPoint) {
        this.location = geoPoint;
    }

    public final void setSession(EventUploader session) {
        this.session = session;
    }

    public final Stack getScreenStack() {
        return screenStack;
    }

    public final void setEnabled(Boolean bool) {
        this.enabled = bool;
    }

    public final List getDrivers() {
        return this.drivers;
    }

    public final Calendar getDate() {
        return this.date;
    }

    public final EventUploader getSession() {
        return this.session;
    }

    public final List getBreaks() {
        return this.breaks;
    }

    public final List getEvents() {
        return this.events;
    }

    public final Boolean isEnabled() {
        return this.enabled;
    }

    public final DutyStatus getDutyStatus() {
        return this.status;
    }

    public final List getStops() {
        return this.stops;
    }

    public final Address getStartAddress() {
        return this.startAddress;
    }

    public final GeoPoint getLocation() {
        return this.location;
    }

    public final Address getEndAddress() {
        return this.endAddress;
    }

    public final List getAlerts() {
        return this.alerts;
    }

    public final int getRuleSet() {
        return this.ruleSet;
    }

    public final void setDate(Calendar date) {
        this.date = date;
    }

    public final void setDrivers(List drivers) {
        this.drivers = drivers;
    }

    public final void setEvents(List events) {
        this.events = events;
    }

    public final void setStops(List stops) {
        this.stops = stops;
    }

    public final void setStartAddress(Address startAddress) {
        this.startAddress = startAddress;
    }

    public final void setEndAddress(Address endAddress) {
        this.endAddress = endAddress;
    }

    public final void setAlerts(List alerts) {
        this.alerts = alerts;
    }

    public final void setRuleSet(int ruleSet) {
        this.ruleSet = ruleSet;
    }

    public final void setBreaks(List breaks) {
        this.breaks = breaks;
    }

    /**
     * Compares dot-separated numeric versions segment by segment. The shorter one is padded with
     * zeros and empty segments count as 0. Example: "1.10" vs "1.9" ties on 1, then 10 > 9 returns
     * 1; "2.0" vs "2" returns 0. A non-numeric segment throws NumberFormatException, which
     * onCreate catches.
     */
    private static int compareVersions(String a, String b) {
        final String[] pa = a.trim().split("\\.");
        final String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            final int va = i < pa.length && pa[i].length() > 0 ? Integer.parseInt(pa[i]) : 0;
            final int vb = i < pb.length && pb[i].length() > 0 ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppState is set up before anything else runs. appContext is assigned next, so the catch
        // block below can hand a non-null context to AppLogger.
        AppState.initialize(this.getApplicationContext());
        appContext = this.getApplicationContext();
        ((PowerManager) this.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Main Driver Dashboard");

        try {
            final PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            final UpgradeVersionPrefs upgradePrefs = UpgradeVersionPrefs
                    .getInstance(this);
            // The flag is cleared only when the installed version is strictly greater than the
            // recorded one. With an equal version the flag stays set, and the base activities keep
            // showing their upgrade dialog.
            if (upgradePrefs.isUpgradeRequired()) {
                if (compareVersions(packageInfo.versionName,
                        upgradePrefs.getUpgradeFromVersion()) > 0) {
                    upgradePrefs.setUpgradeRequired(false);
                }
            }
        } catch (final Exception e) {
            // Any exception here, including a null or unparsable version string, is logged and
            // startup carries on.
            AppLogger.getInstance(AppUIShareData.appContext);
            AppLogger.error("Exception checking upgrade version "
                    + e.getMessage());
        }
    }
}
