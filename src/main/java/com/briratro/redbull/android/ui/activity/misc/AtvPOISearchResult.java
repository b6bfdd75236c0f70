/*
 * Lists address search results taken from the shared application data and lets the user pick one.
 * SearchResultAdapter draws the rows and SearchResultItemClickListener handles the choice.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.di.app.IAddPOIValidation;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

public class AtvPOISearchResult extends Activity {

    private ListView resultList;
    private SearchResultAdapter adapter;

    /**
     * Holds Address objects. The adapter and the click listener cast each element to Address, so
     * any other type fails at that cast.
     */
    @SuppressWarnings("rawtypes")
    List results;

    IAddPOIValidation validation;

    private AdapterView.OnItemClickListener itemClickListener = new SearchResultItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Android requires window features such as no-title to be requested before
            // setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.page_poi_search_result);
            // results is set before the adapter is attached, because the adapter's getCount reads
            // its size.
            results = ((AppUIShareData) getApplication()).getStops();

            resultList = (ListView) findViewById(R.id.page_poi_search_result_center);
            adapter = new SearchResultAdapter(this);
            resultList.setAdapter(adapter);
            resultList.setOnItemClickListener(itemClickListener);
            validation = (IAddPOIValidation) AppUtils.resolve(IAddPOIValidation.class, this);
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

}
