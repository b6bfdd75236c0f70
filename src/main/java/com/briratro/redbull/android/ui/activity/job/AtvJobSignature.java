/*
 * Captures a signature on a CtrlSignature pad for the duty status shared through AppUIShareData.
 * onCreate opens login without a driver and finishes without a duty status. Otherwise it shows
 * Clear, Cancel and Done buttons that share one SignatureClickListener and shows the amount
 * formatted from the status's vehicle name and odometer. It also reloads a saved signature named
 * in the status's end location, a pipe-separated string whose second field is a file in the app's
 * files directory.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.app.ProgressDialog;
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
import com.briratro.redbull.android.ui.control.CtrlSignature;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.File;

public class AtvJobSignature extends AtvSliderNavigation
{
	CtrlSignature signatureView;
	ProgressDialog progressDialog;
	DutyStatus job;
	TextView clearButton;
	TextView cancelButton;
	TextView doneButton;
	DriverSession user;
	private TextView priceView;
	
	/**
	 * One listener, given this activity, serves all three buttons.
	 */
	private View.OnClickListener buttonClickListener = new SignatureClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// Layout first, so the base class finds its views during super.onCreate.
			setContentView(R.layout.page_job_signature);
			super.onCreate(savedInstanceState);
		
			// Set up the title bar
			super.setActionBarTitle(getString(R.string.page_job_signature_title));
	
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
				if(job == null)
				{
					this.finish();
				}
				else
				{
					// Layout the action buttons
					findViewById(R.id.control_action_bar_button_area).setVisibility(View.VISIBLE);
			
					// Add click handler to Clear button
					clearButton = (TextView)findViewById(R.id.control_action_bar_button1);
					clearButton.setText(getString(R.string.nav_menu_button_clear));
					clearButton.setVisibility(View.VISIBLE);
				
					cancelButton = (TextView)findViewById(R.id.control_action_bar_button2);
					cancelButton.setText(getString(R.string.nav_menu_button_cancel));
					cancelButton.setVisibility(View.VISIBLE);
					
					doneButton = (TextView)findViewById(R.id.control_action_bar_button3);
					doneButton.setText(getString(R.string.nav_menu_button_done));
					doneButton.setVisibility(View.VISIBLE);
		
					clearButton.setOnClickListener(buttonClickListener);
					cancelButton.setOnClickListener(buttonClickListener);
					doneButton.setOnClickListener(buttonClickListener);
					
					// Set the amount due field
					priceView = (TextView)findViewById(R.id.page_job_signature_price);
					// The amount due uses the odometer value, the same one AtvJobPrice seeds its
					// editor from.
					priceView.setText(AppUtils.formatCurrency(job.getVehicleName(), job.getOdometer()));
					
					// Load any saved signature into the signature pad
					signatureView = (CtrlSignature)findViewById(R.id.page_job_signature_sig);
					if(job.getEndLocation() != null && job.getEndLocation().length() > 0) 
					{
						try
						{
							// The file name is the second field: an end location of a|sig.png
							// loads sig.png from the files directory. A value without a pipe makes
							// parts[1] throw, and that exception is swallowed below, so the screen
							// still opens.
							String[] parts = job.getEndLocation().split("\\|");
							String fileName = parts[1];
							File signatureFile = new File(this.getApplicationContext().getFilesDir() + "/" + fileName);
							// A missing file leaves the pad without a loaded signature.
							if(signatureFile.exists())
							{
								signatureView.setFile(signatureFile);
							}
						}
						catch(Exception e){}
					}
					
					if(job.getEndLocation() != null && !job.getEndLocation().equals(""))
					{
						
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
