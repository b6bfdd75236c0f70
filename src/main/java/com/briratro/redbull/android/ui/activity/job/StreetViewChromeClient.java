/*
 * Receives the alert raised by the street view check script that JobDetailClickListener loads into
 * a hidden WebView. An alert text of "true" opens the street view app at the job's coordinates;
 * any other text shows a not-available toast. Either way the progress dialog is dismissed first
 * and the alert is confirmed.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.briratro.redbull.android.R;

final class StreetViewChromeClient
    extends WebChromeClient
{
    StreetViewChromeClient(AtvJobDetail atvjobdetail)
    {
        super();
        detail = atvjobdetail;
    }

    @Override
    public final boolean onJsAlert(WebView webview, String s, String s1, JsResult jsresult)
    {
        if(detail.progressDialog != null)
        {
            detail.progressDialog.dismiss();
            AtvJobDetail.dismissProgress(detail);
        }
        // The script alerts the JavaScript value true or false, which arrives here as the text
        // "true" or "false".
        if(s1.equals("true"))
        {
            String obj = String.format("google.streetview:cbll=%s,%s&cbp=1,%s,,%s,%s&mz=%s", String.valueOf(detail.job.getLatitude()),
                    String.valueOf(detail.job.getLongitude()), "0", "0", "1.0", "20");
            try
            {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(obj));
                detail.startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
                // When no app handles the street view URI, the store page of the street view
                // package opens instead.
                Uri uri = Uri.parse("market://details?id=com.google.android.street");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                detail.startActivity(intent);
            }
        } else
        {
            Toast.makeText(detail, detail.getString(R.string.toast_not_avaiable), Toast.LENGTH_LONG).show();
        }
        // Confirming releases the script waiting on the alert, and returning true tells the
        // WebView the alert was handled here, so it shows no dialog of its own.
        jsresult.confirm();
        return true;
    }

    final AtvJobDetail detail;
}
