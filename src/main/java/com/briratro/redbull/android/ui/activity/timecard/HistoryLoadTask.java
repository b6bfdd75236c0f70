/*
 * Runs the history's refreshEntries on a background thread while the history's progress view is
 * visible. onPreExecute shows the view on the UI thread before the work starts, and onPostExecute
 * hides it once the work ends. Exceptions from refreshEntries are logged and broadcast, so the
 * result is always null.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.os.AsyncTask;

import android.view.View;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class HistoryLoadTask extends AsyncTask
{
    final AtvTimecardHistory history;

    HistoryLoadTask(AtvTimecardHistory history)
    {
        this.history = history;
    }

    private Void loadEntries()
    {
        try
        {
            this.history.refreshEntries();
        }
        catch (Exception ex)
        {
            AppLogger.getInstance(this.history.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);

            AppUtils.broadcastException(this.history.getApplicationContext(), getClass().getName());
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return loadEntries();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Void voidResult = (Void)result;
        // INVISIBLE hides the progress view but keeps its space in the layout.
        this.history.progressView.setVisibility(View.INVISIBLE);

        super.onPostExecute(voidResult);
    }

    @Override
    protected final void onPreExecute()
    {
        this.history.progressView.setVisibility(View.VISIBLE);

        super.onPreExecute();
    }
}
