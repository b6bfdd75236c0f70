package com.briratro.redbull.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.config.ConfigReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Contains various utility methods for reading device information. These
 * utility methods are used in various other application classes.
 */
public final class DeviceInfoManager {

    // private fields initialization
    private static DeviceInfoManager instance = null;
    private static ConnectivityManager connectivityManager = null;
    private static Context appContext = null;

    /**
     * Instantiates a new Device info manager.
     *
     * @param context The context of the application
     */
    private DeviceInfoManager(final Context context) {

        DeviceInfoManager.appContext = context;
        DeviceInfoManager.connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Gets screen size category from activity configuration.
     *
     * @param activity the activity
     * @return 1 for small, normal and large screens, 2 otherwise
     */
    public static int getScreenSizeCategory(Activity activity) {
        boolean isPhone = ((activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                || ((activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                || ((activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (isPhone) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @param context The context of the application
     * @return The singleton instance
     */
    public static synchronized DeviceInfoManager getInstance(final Context context) {

        if (null == DeviceInfoManager.instance) {
            DeviceInfoManager.instance = new DeviceInfoManager(context);
        }

        return DeviceInfoManager.instance;
    }

    /**
     * Checks if network is connected - but this can be false-positive result.
     *
     * @return True if the application is connected to the network, false
     * otherwise
     */
    public static boolean isNetworkConnected() {

        boolean connected = false;
        NetworkInfo[] networkInfo = DeviceInfoManager.connectivityManager.getAllNetworkInfo();

        for (int i = 0; i < networkInfo.length; i++) {
            if (networkInfo[i].isConnected()) {
                connected = true;
                break;
            }
        }
        return connected;
    }

    /**
     * Validates the internet connection by sending a request to the configured
     * driver app service URL.
     *
     * @return True if the service answers with HTTP 200, false
     * otherwise
     */
    public static boolean isInternetReachable() {

        boolean result = false;

        // NetworkInfo alone can report false positives, so also try a real request
        if (DeviceInfoManager.isNetworkConnected()) {
            HttpURLConnection urlc = null;
            try {
                final ConfigReader config = AssetConfig
                        .getInstance(DeviceInfoManager.appContext);

                URL url = new URL(config.getString("driver_app_service_url"));
                urlc = (HttpURLConnection) url
                        .openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // lower timeout -> network is still available but server is
                // not responding
                urlc.setConnectTimeout(1500);
                urlc.setReadTimeout(1500);
                urlc.connect();
                result = (urlc.getResponseCode() == 200);
            } catch (IOException e) {
                Log.e("DeviceInfoManager", "Error checking internet connection", e);
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
        } else {
            Log.d("DeviceInfoManager", "No network available!");
        }

        return result;
    }

    /**
     * Gets network type.
     *
     * @return 1 for Wi-Fi or WiMAX, 2 for any other connected network, 3 if
     * no network is connected
     */
    public static int getNetworkType() {

        NetworkInfo[] networkInfo = DeviceInfoManager.connectivityManager
                .getAllNetworkInfo();

        for (int i = 0; i < networkInfo.length; i++) {
            if (networkInfo[i].isConnected()) {
                if ((networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI)
                        || (networkInfo[i].getType() == ConnectivityManager.TYPE_WIMAX)) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        return 3;
    }

    /**
     * Gets the identifier of the device unique across all devices during its
     * lifetime.
     *
     * @return The identifier of device
     */
    public static String getDeviceIdentifier() {

        final TelephonyManager tm = (TelephonyManager) DeviceInfoManager.appContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = tm.getDeviceId();

        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            // Use the Android id if device is Wi-fi only device (so no
            // phone capabilities exists)
            deviceId = "WF_" + Settings.Secure.getString(DeviceInfoManager.appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            // Prefix device identifier with GS_ for the GSM devices
            deviceId = "GS_" + deviceId;
        } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            // Prefix device identifier with CD_ for the CDMA devices
            deviceId = "CD_" + deviceId;
        }

        return deviceId;
    }

    /**
     * Determines if the external storage is mounted - so can be accesses.
     *
     * @return True if the external storage is mounted, false otherwise
     */
    public static boolean isExternalStorageMounted() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Determines if the external storage is mounted, read-write or read-only.
     *
     * @return True if the external storage is mounted, false otherwise
     */
    public static boolean isExternalStorageAvailable() {

        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)
                || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the Google Maps library is available or not.
     *
     * @return True if the Google Maps library is available, false otherwise
     */
    public static boolean hasGoogleMapsApi() {

        try {
            Class.forName("com.google.android.maps.MapView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
