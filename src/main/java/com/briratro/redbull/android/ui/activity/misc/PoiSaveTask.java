/*
 * Background task that builds a record from the POI detail screen and submits it through
 * DataManager while a progress dialog is shown. On success it reopens the add-POI screen and
 * closes the detail screen. On failure it shows a failure message and stays on the detail screen.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.VehicleRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class PoiSaveTask extends AsyncTask {

    private PoiSaveTask(AtvPOIAddDetail detail) {
        this.detail = detail;
    }

    PoiSaveTask(AtvPOIAddDetail detail, byte unused) {
        this(detail);
    }

    final AtvPOIAddDetail detail;

    /**
     * Maps screen values onto VehicleRecord fields: type id into capacity, name into vin, contact
     * into model, phone into plate, note into region, address text into make and remark into
     * description.
     */
    private Boolean saveDetail() {
        Boolean result = false;
        try {
            VehicleRecord poiRecord = new VehicleRecord();
            poiRecord.setCapacity(AppUtils.getPoiTypeId(detail, detail.poiTypeSpinner.getSelectedItem().toString()));
            poiRecord.setVin(detail.nameInput.getText().toString());
            poiRecord.setModel(detail.contactInput.getText().toString());
            poiRecord.setPlate(detail.phoneInput.getText().toString());
            poiRecord.setRegion(detail.noteInput.getText().toString());
            // Coordinates go from E6 integers to degrees and are stored as start and end odometer:
            // for example, 48137154 becomes 48.137154.
            poiRecord.setStartOdometer((double) detail.location.getLatitudeE6() / 1E6);
            poiRecord.setEndOdometer((double) detail.location.getLongitudeE6() / 1E6);
            poiRecord.setMake(detail.addressView.getText().toString());
            poiRecord.setDescription(detail.remark);

            result = DataManager.submitEntry(detail, poiRecord);
        } catch (Exception e) {
            AppLogger.getInstance(detail.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(detail.getApplicationContext(), getClass().getName());
        }

        // Any exception is logged and broadcast, and the result stays false.
        return result;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return saveDetail();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean savedStatus = (Boolean) result;
        try {
            // The dialog from onPreExecute is dismissed whether or not the save succeeded.
            if (detail.progressDialog != null) {
                detail.progressDialog.dismiss();
            }
            if (savedStatus) {
                AppUtils.showMessage(detail, detail.getString(R.string.page_poi_add_detail_success));
                Intent intent = new Intent();
                intent.setClass(detail, AtvPOIAdd.class);
                detail.startActivity(intent);
                detail.finish();
            } else {
                AppUtils.showMessage(detail, detail.getString(R.string.page_poi_add_detail_fail));
            }
        } catch (Exception e) {
            AppLogger.getInstance(detail.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(detail.getApplicationContext(), getClass().getName());
        }
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground. The indeterminate, non-cancelable dialog is
        // stored on the activity so onPostExecute can dismiss it.
        detail.progressDialog = ProgressDialog.show(detail, "", detail.getString(R.string.alert_dialog_progressing), true, false);
    }
}
