/*
 * Updates the note counter on the POI detail screen after each edit of the note field, showing the
 * typed length over the validation's maximum length.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.text.Editable;
import android.text.TextWatcher;

final class AddressTextWatcher implements TextWatcher {
    final AtvPOIAddDetail detail;
    
    AddressTextWatcher(AtvPOIAddDetail detail) {
        this.detail = detail;
    }

    public final void afterTextChanged(Editable s) {
        // The text is read from noteInput: for example, 12 characters against a maximum of 200
        // shows 12/200.
        detail.noteCountView.setText(String.format("%d/%d", detail.noteInput.getText().toString().length(), detail.validation.getMaxLength()));
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
