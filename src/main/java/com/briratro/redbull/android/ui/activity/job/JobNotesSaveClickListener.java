/*
 * Saves the job's notes text when the done button is pressed. Unchanged text closes the screen
 * without a result. Changed text is sent as a StatusUpdate through the job's applyUpdate, and only
 * success sets RESULT_OK for the detail screen that started this one with code 102.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.app.Activity;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class JobNotesSaveClickListener
    implements View.OnClickListener
{
    JobNotesSaveClickListener(AtvJobNotes atvjobnotes)
    {
        notes = atvjobnotes;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            if(view.equals(notes.doneButton))
            {
                String text = notes.notesEditor.getText().toString();
                // The notes are held in the job's location field, so matching text means nothing
                // to save, and finishing here leaves the result canceled.
                if(text.equals(notes.job.getLocation()))
                {
                    notes.finish();
                } else
                {
                    StatusUpdate statusupdate = new StatusUpdate(notes.getApplicationContext());
                    // The update is keyed by the job's log id and the user's driver id, and it
                    // carries the new text as its location.
                    statusupdate.setId(notes.job.getLogId());
                    statusupdate.setKind(notes.user.getDriverId());
                    statusupdate.setLocation(text);
                    if(notes.job.applyUpdate(notes.getApplicationContext(), statusupdate))
                    {
                        notes.setResult(Activity.RESULT_OK);
                        notes.finish();
                    } else
                    {
                        // On failure the screen stays open with the edited text, so the user can
                        // try again.
                        AppUtils.showMessage(notes, notes.getString(R.string.page_job_notes_change_failure));
                    }
                }
            }
        }
        catch(Exception e)
        {
            AppLogger.getInstance(notes.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(notes.getApplicationContext(), getClass().getName());
        }
    }

    final AtvJobNotes notes;
}
