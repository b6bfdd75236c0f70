/*
 * Shows the current driver's possible next timecard actions in a list, and returns the chosen one
 * to the caller under EXTRA_ACTION. The options come from the driver's timecard through
 * getNextEventTypes. When the only option is type 1, the activity returns it with RESULT_OK
 * straight away and never builds the list. Item clicks go to a PopupItemClickListener that holds
 * this activity.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

public class AtvTimecardStatusPopup extends FmAbstractActivity {

	/**
	 * Key of the int extra that carries the chosen action type back to the caller.
	 */
	public static String EXTRA_ACTION = "TIMECARD_ACTION";
	
	private ListView listView;
	private StatusPopupAdapter adapter;
	
	private DataManager dataManager;
	
	/**
	 * The next event types, read as Integer values. Filled in onCreate, and left null when there
	 * is no driver or no timecard.
	 */
	List items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page_timecard_status_popup);
		
		try {

			if (dataManager == null) {
				
				dataManager = DataManager.getInstance(getApplicationContext());
			}
			
			// Without a driver or a timecard, no result is set and no list is built; the screen
			// shows only its layout.
			if (dataManager.getCurrentDriver() != null && dataManager.getCurrentDriver().getTimecard(getApplicationContext()) != null ) {
				
				items = dataManager.getCurrentDriver().getTimecard( getApplicationContext() ).getNextEventTypes();
				
				// a single next action of type 1 needs no choice:
				// set it as the result and close this activity.
				if (items.size() == 1 && (Integer)items.get(0) == 1) {
					
					// A single type-1 option is returned directly, so no list is ever shown for
					// it.
					Integer value = 1;
					
					Intent data = new Intent();
					data.putExtra(EXTRA_ACTION, value.intValue());
					setResult(RESULT_OK, data);
					finish();
				} else {
					
					// Any other case, including a single option of another type, shows the list
					// backed by StatusPopupAdapter.
					listView = (ListView)findViewById(R.id.page_timecard_status_popup_listview);
					adapter = new StatusPopupAdapter(this);
					
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(itemClickListener);
				}
			}
		} catch (Exception ex) {
			
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}

	/**
	 * Click listener for use with list view items.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new PopupItemClickListener(this);
	
}
