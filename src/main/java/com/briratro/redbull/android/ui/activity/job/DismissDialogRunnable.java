/*
 * Dismisses the detail screen's progress dialog when run and then calls
 * AtvJobDetail.dismissProgress; with no dialog set it does nothing.
 */
package com.briratro.redbull.android.ui.activity.job;

final class DismissDialogRunnable implements Runnable {
    DismissDialogRunnable(AtvJobDetail atvjobdetail)
    {
        detail = atvjobdetail;
    }

    @Override
    public final void run()
    {
        if(detail.progressDialog != null)
        {
            detail.progressDialog.dismiss();
            AtvJobDetail.dismissProgress(detail);
        }
    }

    final AtvJobDetail detail;
}
