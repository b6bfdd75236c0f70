/*
 * Refilters the inspection report list on every change to the search text by storing the text in
 * the activity and asking the activity to rebuild filteredReports. Only onTextChanged does any
 * work.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.text.Editable;
import android.text.TextWatcher;

final class ReportSearchWatcher implements TextWatcher {
    final AtvVehicleInspectionReportList activity;

    ReportSearchWatcher(AtvVehicleInspectionReportList activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (activity.searchEditText.getText() != null) {
                // The keyword is set first because filterReports reads it, and the adapter is
                // notified last so it redraws from the rebuilt list.
                activity.searchKeyword = activity.searchEditText.getText()
                        .toString();
                activity.filterReports();
                activity.adapter.notifyDataSetChanged();
            }
        } catch (Exception exp) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
