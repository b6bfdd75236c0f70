/*
 * Reformats the price field after edits that replace no characters and then moves the cursor to
 * the end. Deletions and replacements, where the replaced count j is above zero, stay as typed.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.text.Editable;
import android.text.TextWatcher;

final class PriceTextWatcher
    implements TextWatcher
{
    PriceTextWatcher(AtvJobPrice atvjobprice)
    {
        price = atvjobprice;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        if(j == 0)
        {
            AtvJobPrice.formatPriceInput(price.priceEditor);
            price.priceEditor.setSelection(price.priceEditor.length());
        }
    }

    final AtvJobPrice price;
}
