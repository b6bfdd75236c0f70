/*
 * Keeps a "length/max" counter in step with the remark field after every edit, so 12 characters
 * with a maxLength of 200 show as "12/200". The other two callbacks do nothing.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.text.Editable;
import android.text.TextWatcher;

final class RemarkTextWatcher implements TextWatcher {

    final AtvHosRemark remark;

    RemarkTextWatcher(AtvHosRemark remark) {
        this.remark = remark;
    }

    @Override
    public final void afterTextChanged(Editable pS) {
        // The count is taken from the field's current text rather than from the Editable passed
        // in.
        this.remark.notesCountText.setText(this.remark.notesEdit.getText().toString().length()
                + "/" + String.valueOf(this.remark.maxLength));
    }

    @Override
    public final void beforeTextChanged(CharSequence pS, int pStart, int pCount, int pAfter) {
    }

    @Override
    public final void onTextChanged(CharSequence pS, int pStart, int pBefore, int pCount) {
    }
}
