/*
 * Holds the Period waiting for removal on the shipping screen and hands it to the activity's
 * removeShippingDoc when the confirm dialog's button is pressed. ShippingRemoveClickListener and
 * ShippingLoadTask change the held Period through setShipping.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;

import com.briratro.redbull.android.data.hos.Period;

final class ShippingRemoveConfirmListener implements
        android.content.DialogInterface.OnClickListener {

    final AtvShipping activity;
    private Period shipping;

    public ShippingRemoveConfirmListener(AtvShipping atvshipping,
            Period shipping1) {
        activity = atvshipping;
        shipping = shipping1;
    }

    public final Period getShipping() {
        return shipping;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The button index i is ignored, and whatever Period is held, including null, is passed
        // on.
        activity.removeShippingDoc(shipping);
    }

    public final void setShipping(Period shipping1) {
            shipping = shipping1;
        }
}
