/*
 * Opens AtvJobStatus for a result with request code 101, but only when the job has at least one
 * related status id; a null or empty list leaves the click without effect. The field named list
 * holds the detail activity.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Intent;
import android.view.View;

import java.util.List;

final class JobStatusClickListener implements View.OnClickListener {
    JobStatusClickListener(AtvJobDetail atvjobdetail) {
        list = atvjobdetail;
    }

    @Override
    public final void onClick(View view) {
        List list1 = list.job.getRelatedStatusIds();
        if(list1 != null && list1.size() > 0)
        {
            Intent intent = new Intent();
            intent.setClass(list, com.briratro.redbull.android.ui.activity.job.AtvJobStatus.class);
            list.startActivityForResult(intent, 101);
        }
    }

    final AtvJobDetail list;
}
