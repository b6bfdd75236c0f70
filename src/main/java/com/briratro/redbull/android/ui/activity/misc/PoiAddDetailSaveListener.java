/*
 * Save button for the POI detail screen: it checks the four inputs and starts a PoiSaveTask only
 * when all of them pass.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Context;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class PoiAddDetailSaveListener implements View.OnClickListener {

    final AtvPOIAddDetail detail;

    PoiAddDetailSaveListener(AtvPOIAddDetail detail) {
        this.detail = detail;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the name uses isValidAddressLine,
     * the contact uses isValidCity, the phone uses isValidRegion and the note uses
     * isValidPostalCode. A failing contact, phone or note field gets focus and an
     * invalid-characters message. Returns true only when all four pass. An exception is logged and
     * broadcast, and the method then returns false.
     */
    private boolean validateInput(Context context) {
        boolean valid = false;
        try {
            if (detail.validation.isValidAddressLine(detail.nameInput.getText().toString())) {
                if (detail.validation.isValidCity(detail.contactInput.getText().toString())) {
                    if (detail.validation.isValidRegion(detail.phoneInput.getText().toString())) {
                        if (detail.validation.isValidPostalCode(detail.noteInput.getText().toString())) {
                            valid = true;
                        } else {
                            detail.noteInput.requestFocus();
                            AppUtils.showMessage(context, detail.getString(R.string.page_poi_invalid_characters_entered));
                        }
                    } else {
                        detail.phoneInput.requestFocus();
                        AppUtils.showMessage(context, detail.getString(R.string.page_poi_invalid_characters_entered));
                    }
                } else {
                    detail.contactInput.requestFocus();
                    AppUtils.showMessage(context, detail.getString(R.string.page_poi_invalid_characters_entered));
                }
            } else {
                // A failing name gets no focus. Its message says whether the name was blank or had
                // invalid characters.
                if (AppUtils.isBlank(detail.nameInput.getText().toString())) {
                    AppUtils.showMessage(context, detail.getString(R.string.page_poi_name_not_provided));
                } else {
                    AppUtils.showMessage(context, detail.getString(R.string.page_poi_invalid_characters_entered));
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(detail.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(detail.getApplicationContext(), getClass().getName());
        }
        return valid;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view supplies the context for messages: for example, an empty name shows the
        // name-not-provided message and no task starts.
        if (this.validateInput(v.getContext())) {
            (new PoiSaveTask(detail, (byte) 0)).execute(new Void[0]);
        }
    }
}
