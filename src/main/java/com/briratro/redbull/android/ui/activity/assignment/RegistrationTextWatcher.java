/*
 * Enables AtvRegistration's search button only while the text has more than two characters: "AB"
 * disables it and "ABC" enables it. The other two callbacks do nothing.
 */
package com.briratro.redbull.android.ui.activity.assignment;

import android.text.Editable;
import android.text.TextWatcher;

final class RegistrationTextWatcher implements TextWatcher {
	final AtvRegistration registration;

	RegistrationTextWatcher(final AtvRegistration registration) {
		this.registration = registration;
	}

	public final void afterTextChanged(final Editable s) {
		registration.searchButton.setEnabled(s.length() > 2);
	}

	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

}
