/*
 * Handles a tap on a search result: it stores the chosen Address as the start address in the
 * shared application data, then sets RESULT_OK and closes the screen.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.app.Activity;
import android.location.Address;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.ui.AppUIShareData;

final class SearchResultItemClickListener implements AdapterView.OnItemClickListener {

    final AtvPOISearchResult searchResult;

    SearchResultItemClickListener(AtvPOISearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes the same results list that the adapter draws, so it selects the
        // tapped row's address.
        Address selectedAddress = (Address) searchResult.results.get(position);
        ((AppUIShareData) searchResult.getApplication()).setStartAddress(selectedAddress);
        // The chosen address is passed through the application object,
        // not the result intent.
        searchResult.setResult(Activity.RESULT_OK);
        searchResult.finish();
    }

}
