/*
 * Shows the current driver's break, worked and rest totals, and lists every stored status event
 * grouped by calendar day in an expandable list. onCreate fills a TimecardActionCycle with all
 * statuses from the DAO and sorts its events with TimecardActionComparator. It then groups them
 * into groupedEntries under day-only Calendar keys and builds TimecardSummaryAdapter from this
 * activity. onResume expands every group.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.data.timecard.TimecardCycle;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class AtvTimecardSummary extends AtvSliderNavigation {

	ExpandableListAdapter adapter;

	/**
	 * Keys are Calendars that hold only year, month and day, with every other field cleared,
	 * ordered by CalendarComparator. Each value is a list of that day's events in sorted order.
	 */
	TreeMap groupedEntries;
	
	private TextView breakDurationView;
	private TextView punchDurationView;
	private TextView lunchDurationView;
	
	private ExpandableListView expandableList;
	private Button okButton;
	
	@SuppressWarnings("rawtypes")
	@Override
	protected final Class getActivityClass() {
		
		return this.getClass();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.page_timecard_status_summary);

			super.onCreate(savedInstanceState);
			super.setActionBarTitle(this.getString(R.string.page_timecard_status_summary_title));

			breakDurationView = (TextView)findViewById(R.id.page_timecard_status_summary_break_duration_value);
			punchDurationView = (TextView)findViewById(R.id.page_timecard_status_summary_punch_duration_value);
			lunchDurationView = (TextView)findViewById(R.id.page_timecard_status_summary_lunch_duration_value);

			
			DataManager dataManager = DataManager.getInstance(getApplicationContext());
			TimecardCycle timecard = null;
			
			// Without a driver, the timecard stays null and the three duration labels keep their
			// layout text.
			if (dataManager.getCurrentDriver() != null){
				
				timecard = new TimecardActionCycle( getApplicationContext() );
				timecard.setEvents( RedbullDao.getInstance(getApplicationContext()).listAllStatuses() );
				
				breakDurationView.setText( timecard.getBreakTime(true, false) );
				punchDurationView.setText( timecard.getWorkedTime(true, false) );
				lunchDurationView.setText( timecard.getRestTime(true, false) );
			}
			

			okButton = (Button)findViewById(R.id.page_timecard_status_summary_ok_button);
			okButton.setOnClickListener(
					new SummaryCloseListener(this)
					);
			
			// With no timecard, an empty list is used, so the grouping loop adds nothing and the
			// list has no groups.
			List events = (timecard != null) ? timecard.getEvents() : new ArrayList();
			Collections.sort(events, new TimecardActionComparator(this));

			Calendar entryCal = Calendar.getInstance();
			
			groupedEntries = new TreeMap(new CalendarComparator(this));

			for ( Iterator i = events.iterator(); i.hasNext(); ) {
				
				TimecardEvent event = (TimecardEvent)i.next();

				Calendar eventTime = event.getTime();
				
				// clear() is needed so the hours, minutes and other fields left from the previous
				// event do not stay in the key. Two events on the same day at different hours
				// therefore produce equal keys.
				entryCal.clear();
				entryCal.set( eventTime.get(Calendar.YEAR), eventTime.get(Calendar.MONTH), eventTime.get(Calendar.DAY_OF_MONTH) );
				
				// TreeMap finds keys with CalendarComparator, so a fresh Calendar with the same
				// day matches the key already stored.
				if ( groupedEntries.containsKey(entryCal) ){
					
					List lst = (List)groupedEntries.get(entryCal);
					lst.add(event);
					
				} else {
					
					List lst = new ArrayList();
					lst.add(event);
					
					// entryCal is reused on the next pass, so a clone is stored. Storing entryCal
					// itself would change a key that is already in the map.
					groupedEntries.put( (Calendar)entryCal.clone(), lst );
				}
			}

			// create the adapter
			expandableList = (ExpandableListView)findViewById(R.id.page_timecard_status_summary_list);
			adapter = new TimecardSummaryAdapter(this);
			expandableList.setAdapter(adapter);
			
		} catch (Exception ex) {
			
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", ex);
			AppUtils.broadcastException(getApplicationContext(), getClass().getName());
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The adapter is null if onCreate threw before creating it, and then nothing is expanded.
		for (int i=0; adapter != null && i < adapter.getGroupCount(); i++) {
			
			expandableList.expandGroup(i);
		}
	}
}
