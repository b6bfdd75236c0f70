/*
 * Closes the near-vehicle detail screen's progress dialog when one is present and clears the
 * activity's reference to it.
 */
package com.briratro.redbull.android.ui.activity.misc;

final class NearVehicleDetailDismissRunnable implements Runnable {

    final AtvNearVehicleDetail detail;

    NearVehicleDetailDismissRunnable(AtvNearVehicleDetail detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        if (detail.progressDialog != null) {
            detail.progressDialog.dismiss();
            detail.clearProgressDialog();
        }
    }
}
