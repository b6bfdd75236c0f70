/*
 * WebChromeClient for the vehicle detail screen that treats a page's JavaScript alert message as a
 * flag. Any progress dialog is dismissed and cleared first. A message of exactly "true" opens
 * Street View at the vehicle's coordinates, falling back to the Street View app's store page when
 * no app handles that intent. Any other message shows a not-available toast.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.briratro.redbull.android.R;

final class StreetViewClickHandler extends WebChromeClient {
	StreetViewClickHandler(AtvNearVehicleDetail atv) {
		detail = atv;
	}

	final AtvNearVehicleDetail detail;

	@Override
	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		if (detail.progressDialog != null) {
			detail.progressDialog.dismiss();

			detail.clearProgressDialog();
		}

		if (message.equals("true")) {
			// The placeholders take latitude, longitude, then 0, 0, 1.0 and 20, in that order.
			String w = "google.streetview:cbll=%s,%s&cbp=1,%s,,%s,%s&mz=%s";
			Object args[] = new Object[6];
			args[0] = String.valueOf(detail.vehicle.getLatitude());
			args[1] = String.valueOf(detail.vehicle.getLongitude());
			args[2] = String.valueOf(0);
			args[3] = String.valueOf(0);
			args[4] = String.valueOf(1.0F);
			args[5] = String.valueOf(20);

			String streetViewUrl = String.format(w, args);
			try {
				Uri uri = Uri.parse(streetViewUrl);
				Intent intent = new Intent("android.intent.action.VIEW", uri);

				detail.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Reached only when no activity accepts the Street View intent.
				Uri uri = Uri
						.parse("market://details?id=com.google.android.street");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				detail.startActivity(intent);
			}
		} else {
			Toast.makeText(detail,
					detail.getString(R.string.toast_not_avaiable),
					Toast.LENGTH_LONG).show();
		}

		// Confirming and returning true means the WebView shows no dialog of its own and the
		// page's script goes on.
		result.confirm();
		return true;
	}
}
