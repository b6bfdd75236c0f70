/*
 * Edits a free-text note for the duty status shared through AppUIShareData, using the ruled
 * CtrlLinedEditText. onCreate opens login and finishes when there is no current driver, and
 * finishes when no duty status is shared. Otherwise it shows a Done button handled by
 * JobNotesSaveClickListener and preloads the editor with the status's location text. Back opens
 * the slider when its content is visible.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

public class AtvJobNotes extends AtvSliderNavigation
{
	DutyStatus job;
	CtrlLinedEditText notesEditor;
	TextView doneButton;
	DriverSession user;
	
	/**
	 * Built when the activity is constructed, with a reference to it; attached to Done in
	 * onCreate.
	 */
	private View.OnClickListener doneClickListener = new JobNotesSaveClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// Layout first, so the base class finds its views during super.onCreate.
			setContentView(R.layout.page_job_notes);
			super.onCreate(savedInstanceState);
		
			// Set up the title bar
			super.setActionBarTitle(getString(R.string.page_job_notes_title));
		
			// Initialize the user!
			user = DataManager.getInstance(this.getApplicationContext()).getCurrentDriver();
			if (user == null)
			{
				Intent intent = new Intent(this, AtvLogin.class);
		    	startActivity(intent);
		    	finish();
			}
			else
			{
				// Get the target status
				job = ((AppUIShareData)this.getApplication()).getDutyStatus();
				// Without a shared duty status there is nothing to edit, so the screen closes.
				if(job == null)
				{
					this.finish();
				}
				else
				{
					// Layout the action buttons
					findViewById(R.id.control_action_bar_button_area).setVisibility(View.VISIBLE);
			
					// Add click handler to Done button
					doneButton = (TextView)findViewById(R.id.control_action_bar_button3);
					doneButton.setText(getString(R.string.nav_menu_button_done));
					doneButton.setVisibility(View.VISIBLE);
					doneButton.setOnClickListener(doneClickListener);
		
					// Set up the notes editor
					notesEditor = (CtrlLinedEditText)findViewById(R.id.page_job_notes_edit);
					// A left padding of 30 keeps the text to the right of the margin line that
					// CtrlLinedEditText draws at x=20.
					notesEditor.setPadding(30,5,10,5);
				
					if(job.getLocation() != null)
					{
						notesEditor.setText(job.getLocation());
						// Cursor goes to the end of the loaded text, so typing appends to it.
						notesEditor.setSelection(notesEditor.getText().length());
					}
					else
					{
						notesEditor.setText("");
					}
				}
			}
		}
		catch(Exception e)
		{
			AppLogger.getInstance(this.getApplicationContext()).errorWithThrowable("Exception caught", e);
     		AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
        // An unrepeated back press opens the slider if its content is visible; otherwise the
        // superclass decides. Other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			
        	if(sliderPanel != null && sliderPanel.isContentVisible())
			{
        		sliderPanel.open();
        		handled = true;
			}
        	else
        	{
        		handled = super.onKeyDown(keyCode, event);
        	}
        }

		return handled;
    }
	
	@Override
	protected final Class getActivityClass()
	{
		return this.getClass();
	}
}
