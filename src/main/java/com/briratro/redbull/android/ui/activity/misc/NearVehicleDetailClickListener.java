/*
 * Handles the four action buttons of the near-vehicle detail screen, telling them apart by equals
 * against fields of the detail activity. Map opens the vehicle list map and navigation hands the
 * vehicle's coordinates to a navigation intent. Call dials the value from getEcmState when the
 * driver may see co-worker phones. Street view loads a script page into a hidden WebView, and that
 * page reports whether a panorama lies near the vehicle.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Locale;

final class NearVehicleDetailClickListener implements View.OnClickListener {

    final AtvNearVehicleDetail detail;

    NearVehicleDetailClickListener(AtvNearVehicleDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(View v) {
        if (v.equals(detail.mapButton)) {
            Intent intent = new Intent();
            intent.setClass(detail, AtvNearVehicleListMap.class);

            detail.startActivity(intent);

        } else if (v.equals(detail.navButton)) {

            try {
                // Nothing happens when either coordinate is null. Any exception while starting the
                // intent, such as no app handling the URI, is ignored.
                if ((detail.vehicle.getLatitude() != null) && (detail.vehicle.getLongitude() != null)) {

                    String latitude = String.valueOf(detail.vehicle.getLatitude());
                    String longitude = String.valueOf(detail.vehicle.getLongitude());

                    // String.valueOf keeps each coordinate's own text: for example, 48.137 and
                    // 11.575 give google.navigation:q=48.137,11.575.
                    Intent nearestIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:q=%s,%s", new Object[] {latitude, longitude })));
                    detail.startActivity(nearestIntent);
                }
            } catch (Exception ex) {
            }

        } else if (v.equals(detail.callButton)) {
            try {
                // Dialling needs the co-worker phone flag plus a non-null, non-empty value.
                // Otherwise a not-available message is shown instead.
                if ((detail.driver.showsCoWorkerPhone() == true) && (detail.vehicle.getEcmState() != null) && (!detail.vehicle.getEcmState().equals(""))) {

                    // Trims the value and strips dashes and spaces: for example, " 555-123 4567 "
                    // becomes 5551234567.
                    String phoneNumberString = detail.vehicle.getEcmState().trim().replace("-", "").replace(" ", "");
                    // The tel URI uses the cleaned number. ACTION_CALL dials
                    // immediately, and if the call permission is missing the exception is caught
                    // and logged.
                    String url = "tel:" + phoneNumberString;
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));

                    detail.startActivity(intent);
                } else {
                    AppUtils.showMessage(detail, detail.getString(R.string.driver_contact_not_available));
                }
            } catch (Exception e) {
                AppLogger.getInstance(detail.getApplicationContext());
                AppLogger.errorWithThrowable("Action_Call", e);
            }
        } else if (v.equals(detail.streetViewButton)) {
            try {
                RelativeLayout rl = (RelativeLayout) detail.findViewById(R.id.page_misc_near_vehicle_detail_call);
                // The WebView is created once, added hidden to the call layout, and reused by
                // later street view clicks.
                if (detail.webView == null) {
                    detail.webView = new WebView(detail.getApplicationContext());
                    rl.addView(detail.webView);
                    detail.webView.setVisibility(View.GONE);
                    detail.webView.setWebChromeClient(new StreetViewClickHandler(detail));
                }
                // JavaScript must be enabled for the page's script to run.
                detail.webView.getSettings().setJavaScriptEnabled(true);
                final DataManager dataManager = DataManager.getInstance(detail.getApplicationContext());
                String script = dataManager.getStreetViewScript(detail.getApplicationContext());
                // A null script is treated as a network failure: a toast is shown and any progress
                // dialog is closed and cleared.
                if (script != null) {
                    // Locale.US makes %f print a dot as the decimal separator with six places, for
                    // example 48.137154, so the value stays a valid number literal in the script.
                    // The page reports through alert and Android.hasStreetview. It sends true only
                    // when a nearest panorama exists at most 100 away from the point, as measured
                    // by distanceFrom.
                    String data = String.format(Locale.US, "<html>\n" + "\t<head>\n" + "\t\t<script>%s</script>\n" + "\t</head>\n" + "\t<body>\n" + "\t<script type=\"text/javascript\">\n"
                            + "\t\tvar testPoint = new GLatLng(%f, %f);\n"
                            + "\t\tvar svClient = new GStreetviewClient();\n" + "\t\tsvClient.getNearestPanoramaLatLng(testPoint, function (nearest) {\n"
                            + "\t\t\tif ((nearest !== null) && (testPoint.distanceFrom(nearest) <= 100)) {\n" + "\t\t\t\talert(true);\n" + "\t        \tAndroid.hasStreetview(true);\n"
                            + "\t   \t\t} else {\n" + "\t\t\t\talert(false);\n" + "\t        \tAndroid.hasStreetview(false);\n" + "\t   \t\t}\n" + "\t   \t});\n"
                            + "\t</script>\n" + "\t</body>\n" + "</html>",
                            script, detail.vehicle.getLatitude(), detail.vehicle.getLongitude());

                    // A null base URL loads the HTML string directly. updateRunnable is then
                    // posted to run 2000 ms later.
                    detail.webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                    detail.handler.postDelayed(detail.updateRunnable, 2000);

                } else {
                    Toast.makeText(detail, detail.getApplicationContext().getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
                    if (detail.progressDialog != null) {
                        detail.progressDialog.dismiss();
                        detail.clearProgressDialog();
                    }
                }

            } catch (Exception e) {
                // Any failure while building or loading the page is only logged.
                AppLogger.getInstance(detail.getApplicationContext());
                AppLogger.errorWithThrowable("Action_StreetView", e);
            }
        }
    }

  }
