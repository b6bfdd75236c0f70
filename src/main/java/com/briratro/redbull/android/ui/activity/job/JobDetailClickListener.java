/*
 * Dispatches clicks on the job detail screen by comparing the clicked view with each button the
 * AtvJobDetail holds, in a fixed order, so the first match wins. Details swaps layouts. Navigate
 * and call hand coordinates or a number to other apps. Street view runs a script in a hidden
 * WebView that answers through StreetViewChromeClient. Notes, price and signature start
 * sub-screens for a result. The listener keeps no state of its own; everything it reads and
 * changes lives on the detail activity.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Locale;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.util.logging.AppLogger;

final class JobDetailClickListener implements View.OnClickListener {
    JobDetailClickListener(AtvJobDetail atvjobdetail)
    {
        detail = atvjobdetail;
    }

    @Override
    public final void onClick(View view)
    {
        // Showing details hides the main layout instead of starting a new screen, so both layouts
        // live in the same activity.
        if(view.equals(detail.detailsButton))
        {
            detail.detailsLayout.setVisibility(View.VISIBLE);
            detail.mainLayout.setVisibility(View.GONE);
        } else
        if(view.equals(detail.navigateButton))
        {
            try
            {
                // Both coordinates must be present, or the click does nothing. The values go
                // through String.valueOf, so the decimal point is a dot in any locale, e.g. 48.1
                // and 11.5 give google.navigation:q=48.1,11.5.
                if(detail.job.getLatitude() != null)
                {
                    if(detail.job.getLongitude() != null)
                    {
                        String s = String.valueOf(detail.job.getLatitude());
                        String s1 = String.valueOf(detail.job.getLongitude());
                        detail.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(String.format("google.navigation:q=%s,%s", new Object[] {
                            s, s1
                        }))));
                    }
                }
            }
            catch(Exception e)
            {
                // ignored
            }
        } else
        if(view.equals(detail.callButton))
        {
            try
            {
                // Strips surrounding whitespace, dashes and spaces, so "12-34 56" dials
                // tel:123456; a null device id throws here and is logged.
                String s2 = detail.job.getDeviceId().trim().replace("-", "").replace(" ", "");
                detail.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + s2)));
            }
            catch(Exception e)
            {
                AppLogger.getInstance(detail.getApplicationContext());
                AppLogger.errorWithThrowable("Action_Call", e);
            }
        } else
        if(view.equals(detail.streetViewButton))
        {
            try
            {
                LinearLayout linearlayout = (LinearLayout)detail.findViewById(R.id.page_job_detail_customer_area);
                // The WebView is created on the first street view click and kept on the detail
                // activity; it is added hidden because it only runs the check script.
                if(detail.streetViewWebView == null)
                {
                    detail.streetViewWebView = new WebView(detail.getApplicationContext());
                    linearlayout.addView(detail.streetViewWebView);
                    detail.streetViewWebView.setVisibility(View.GONE);
                    detail.streetViewWebView.setWebChromeClient(new StreetViewChromeClient(detail));
                }
                detail.streetViewWebView.getSettings().setJavaScriptEnabled(true);
                // A null script counts as a network error: a toast is shown and the progress
                // dialog is dismissed instead of loading the page.
                String s3 = DataManager.getInstance(detail.getApplicationContext()).getStreetViewScript(detail.getApplicationContext());
                if(s3 != null)
                {
                    // Locale.US makes %f write a dot as the decimal separator. The script alerts
                    // true only when the nearest panorama lies within 100 of the point by
                    // distanceFrom, and StreetViewChromeClient reads that alert.
                    String s4 = String.format(Locale.US, "<html>\n\t<head>\n\t\t<script>%s</script>\n\t</head>\n\t<body>\n\t<script type=\"text/javascript\">\n\t\tvar testPoint = new GLatLng(%f, %f);\n\t\tvar svClient = new GStreetviewClient();\n\t\tsvClient.getNearestPanoramaLatLng(testPoint, function (nearest) {\n\t\t\tif ((nearest !== null) && (testPoint.distanceFrom(nearest) <= 100)) {\n\t\t\t\talert(true);\n\t        \tAndroid.hasStreetview(true);\n\t   \t\t} else {\n\t\t\t\talert(false);\n\t        \tAndroid.hasStreetview(false);\n\t   \t\t}\n\t   \t});\n\t</script>\n\t</body>\n</html>", new Object[] {
                        s3, detail.job.getLatitude(), detail.job.getLongitude()
                    });
                    detail.streetViewWebView.loadDataWithBaseURL(null, s4, "text/html", "UTF-8", null);
                    // The activity's dismissRunnable is posted to run 2000 ms later, whether or
                    // not the script has alerted by then.
                    detail.handler.postDelayed(detail.dismissRunnable, 2000L);
                } else
                {
                    Toast.makeText(detail, detail.getApplicationContext().getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
                    if(detail.progressDialog != null)
                    {
                        detail.progressDialog.dismiss();
                        AtvJobDetail.dismissProgress(detail);
                    }
                }
            }
            catch(Exception e)
            {
                // ignored
            }
        } else
        if(view.equals(detail.notesButton) || view.equals(detail.notesLinkButton))
        {
            // Notes open only while the job reports isInBreakOrRest; request code 102 tells this
            // result apart from price (103) and signature (104).
            if(detail.job.isInBreakOrRest())
            {
                Intent intent = new Intent();
                intent.setClass(detail, com.briratro.redbull.android.ui.activity.job.AtvJobNotes.class);
                detail.startActivityForResult(intent, 102);
            }
        } else
        if(view.equals(detail.priceButton) || view.equals(detail.priceLinkButton))
        {
            // Price needs both isInBreakOrRest and getDistance() equal to 1; any other value
            // ignores the click.
            if(detail.job.isInBreakOrRest() && detail.job.getDistance() == 1)
            {
                Intent intent = new Intent();
                intent.setClass(detail, com.briratro.redbull.android.ui.activity.job.AtvJobPrice.class);
                detail.startActivityForResult(intent, 103);
            }
        } else
        if((view.equals(detail.signatureButton) || view.equals(detail.signatureLinkButton)) && detail.job.isInBreakOrRest())
        {
            // Because the isInBreakOrRest check sits in the else-if condition, a signature click
            // outside that state falls through to nothing, as do clicks on views not listed here.
            Intent intent = new Intent();
            intent.setClass(detail, com.briratro.redbull.android.ui.activity.job.AtvJobSignature.class);
            detail.startActivityForResult(intent, 104);
        }
    }

    final AtvJobDetail detail;
}
