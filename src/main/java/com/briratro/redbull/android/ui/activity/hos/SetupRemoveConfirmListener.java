/*
 * Holds the Period that is waiting for removal and passes it to the activity's removeShippingDoc
 * when the confirm dialog's button is pressed. SetupRemoveClickListener replaces the held Period
 * with setShipping, so one instance serves every row.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;

import com.briratro.redbull.android.data.hos.Period;

final class SetupRemoveConfirmListener implements
        DialogInterface.OnClickListener {
    final AtvSetup activity;
    private Period shipping;

    public SetupRemoveConfirmListener(AtvSetup atvsetup, Period shipping1) {
        activity = atvsetup;
        shipping = shipping1;
    }

    public final Period getShipping() {
        return shipping;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The button index i is not checked. Whatever Period is held at that moment is passed on,
        // including null after it has been cleared.
        activity.removeShippingDoc(shipping);
    }

    public final void setShipping(Period shipping1) {
            shipping = shipping1;
        }
}
