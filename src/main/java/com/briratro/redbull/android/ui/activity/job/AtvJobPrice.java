/*
 * Lets the driver enter a price for the duty status shared through AppUIShareData. onCreate opens
 * login without a driver and finishes without a duty status. Otherwise it wires a Done button to
 * PriceConfirmListener and sets a digital-style font. It gives the 10-character editor a
 * PriceTextWatcher and a PriceBackspaceListener and shows a guide price and currency symbol built
 * from the status. formatPriceInput keeps typed digits in cents form, with the point before the
 * last two digits.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

import java.text.DecimalFormat;

public class AtvJobPrice extends AtvSliderNavigation
{
	EditText 	priceEditor;
	private TextView guidePriceView;
	private TextView currencyView;
	DutyStatus 	job;
	TextView 	doneButton;
	DriverSession user;
	
	private View.OnClickListener doneClickListener = new PriceConfirmListener(this);
	
	// Re-inserts the decimal point before the last two digits of the entered price
	static void formatPriceInput(EditText text)
	{
		// A single typed digit becomes hundredths: 5 gives 0.05. Lengths 2 to 4 are left
		// unchanged.
		if(text.length() == 1)
		{
			text.setText("0.0" + text.getText().toString());
		}
		else if(text.length() > 4)
		{
			// Past four characters the digits are re-split: typing 7 after 0.05 gives 0.057, the
			// leading 0 is dropped to .057, and the digits 057 get a point before the last two,
			// giving 0.57; 12.345 becomes 123.45.
			String value = text.getText().toString();
			if(value.startsWith("0"))
			{
				value = value.substring(1);
			}
			else if(value.startsWith("."))
			{
				value = "0" + value;
			}
			String digits = value.replace(".", "");
			StringBuffer buffer = new StringBuffer(digits);
			buffer.insert(digits.length() - 2, ".");
			text.setText(buffer.toString());
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
			setContentView(R.layout.page_job_price);
			super.onCreate(savedInstanceState);
		
			// Set up the title bar
			super.setActionBarTitle(getString(R.string.page_job_price_title));
		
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
			
					// Add click handler to Done button
					doneButton = (TextView)findViewById(R.id.control_action_bar_button3);
					doneButton.setText(getString(R.string.nav_menu_button_done));
					doneButton.setVisibility(View.VISIBLE);
					doneButton.setOnClickListener(doneClickListener);
					
					// Set up the custom font
		            Typeface mailboxFont = Typeface.createFromAsset(getAssets(), "font/DS-DIGI.TTF");
		            TextView priceCurrency = (TextView)findViewById(R.id.page_job_price_currency);
					priceCurrency.setTypeface(mailboxFont);
					priceEditor = (EditText)findViewById(R.id.page_job_price_value);
					priceEditor.setTypeface(mailboxFont);
					
					guidePriceView = (TextView)findViewById(R.id.page_job_price_guide_price);
					currencyView = priceCurrency;
					
					// Set up the price editor
					priceEditor.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
					// The watcher and key listener are attached before the initial setText below,
					// so the preset value also passes through the watcher.
					priceEditor.addTextChangedListener(new PriceTextWatcher(this));
					
					priceEditor.setOnKeyListener(new PriceBackspaceListener(this));
					
					// The guide price is formatted from the status's vehicle name and flags, while
					// the editor is seeded from its odometer.
					guidePriceView.setText(AppUtils.formatCurrency(job.getVehicleName(), job.getFlags()));
					
					currencyView.setText(AppUtils.getCurrencySymbol(job.getVehicleName()));
					DecimalFormat df = new DecimalFormat("0.00");
					// The odometer is read as hundredths: 1250 shows as 12.50.
					priceEditor.setText(df.format(job.getOdometer() / 100d));
					priceEditor.requestFocus();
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
