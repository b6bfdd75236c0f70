/*
 * Fills in the shown address of each given vehicle record on a background thread, then refreshes
 * the near-vehicle list. doInBackground looks up each record's coordinates through the owning
 * list's session manager, formats the result, stores it on the record with setTruckNumber, and
 * removes the record from the list's searchResults set, which NearVehicleListAdapter checks so it
 * starts one lookup per record. onPostExecute then tells the adapter to redraw.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.di.app.IAddPOIValidation;
import com.briratro.redbull.android.util.AppUtils;

final class AddressLookupTask extends AsyncTask {
    private AddressLookupTask(AtvNearVehicleList atv) {
        list = atv;
    }

    final AtvNearVehicleList list;

    @Override
    protected final Object doInBackground(Object params[]) {
        // Params must be an EventRecord array; the adapter passes a one-element array.
        EventRecord records[] = (EventRecord[])params;
        int i = 0;
        int j = records.length;

        // The formatter is resolved once for the whole batch, not once per record.
        IAddPOIValidation validation = (IAddPOIValidation)AppUtils.resolve(IAddPOIValidation.class, list);
        while( i < j ) {
            EventRecord record;
            record = records[i];
            // Coordinates are narrowed to float for the lookup, and the address_unknow string is
            // passed to formatAddress as its second argument.
            String s = validation.formatAddress(list.sessionManager.lookupAddressAgain(record.getLatitude().floatValue(), record.getLongitude().floatValue()), list.getString(R.string.address_unknow));
                record.setTruckNumber(s);

            // Dropping the record from searchResults ends its pending state; if the stored text is
            // empty, the next getView starts a new lookup for it.
            if(list.searchResults.contains(record)) {
                list.searchResults.remove(record);
            }
            i++;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // Runs on the UI thread, so the adapter re-reads the records with their new addresses.
        list.vehicleAdapter.notifyDataSetChanged();
    }

    /**
     * Package-visible constructor that delegates to the private one; the byte argument is ignored.
     */
    AddressLookupTask(AtvNearVehicleList atv, byte unused) {
        this(atv);
    }

}
