/*
 * Handles the remark screen's two buttons: save returns the edited text as the EXTRA_REMARK result
 * with RESULT_OK and closes the screen, while cancel closes it without a result. Clicks on any
 * other view are ignored.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class RemarkClickListener implements View.OnClickListener {

    final AtvHosRemark remark;

    RemarkClickListener(AtvHosRemark remark) {
        this.remark = remark;
    }

    @Override
    public final void onClick(View pV) {
        if (pV.equals(this.remark.saveButton)) {
            Intent data = new Intent();
            data.putExtra(AtvHosRemark.EXTRA_REMARK, this.remark.notesEdit.getText().toString());
            // The result must be set before finish for the calling activity to receive it.
            this.remark.setResult(Activity.RESULT_OK, data);
            this.remark.finish();
        } else if (pV.equals(this.remark.cancelButton)) {
            // No result is set, so the caller sees the default cancelled result.
            this.remark.finish();
        }
    }
}
