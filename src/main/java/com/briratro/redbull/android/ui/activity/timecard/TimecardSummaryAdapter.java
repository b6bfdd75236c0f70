/*
 * Presents the summary's groupedEntries map as an expandable list. Each map entry is one group:
 * its key is a Calendar day shown as a long date, and its value is a list of TimecardEvents shown
 * as child rows with time, action text and a sync icon. Groups are found by position in the map's
 * entry-set order, so that map's iteration order decides the order of days on screen. Ids are
 * plain positions, and child rows cannot be selected.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public final class TimecardSummaryAdapter extends BaseExpandableListAdapter {

	final private LayoutInflater inflater;
	final AtvTimecardSummary summary;

	public TimecardSummaryAdapter(AtvTimecardSummary atvtsTimecardSummary)
	{
		summary = atvtsTimecardSummary;
		inflater = (LayoutInflater)summary.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Gets action belonging to the specified group and at specified position in that group.
	 */
	private TimecardEvent getAction(int groupPosition, int position)
	{
		List actions = getGroupActions(groupPosition);
		// A child position past the end of the group's list makes List.get throw.
		TimecardEvent action = (TimecardEvent) actions.get(position);

		return action;
	}
	
	/**
	 * Gets map entry at the specified group..
	 */
	private Map.Entry getGroupEntry(int groupPosition)
	{
		// Copies the entry set into an array on each call and indexes it, so a group position
		// outside the map's size throws ArrayIndexOutOfBoundsException.
		return (Map.Entry) summary.groupedEntries.entrySet().toArray()[groupPosition];
	}
	
	/**
	 * Gets all actions at the specified group(date);
	 */
	private List getGroupActions(int groupPosition)
	{
		return (List) getGroupEntry(groupPosition).getValue();
	}
	
	public final Object getChild(int groupPosition, int childPosition) 
	{
		return getAction(groupPosition, childPosition);
	}

	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	
		try
		{
			TimecardEvent action = getAction(groupPosition, childPosition);
		
			// A null event leaves convertView as it came in, which is null when the list had no
			// recycled row.
			if (action != null)
			{
				if (convertView == null) 
					convertView = (RelativeLayout) inflater.inflate(R.layout.page_timecard_summary_item, null);

				TextView time = (TextView) convertView.findViewById(R.id.page_timecard_summary_item_time);
				TextView context = (TextView) convertView.findViewById(R.id.page_timecard_summary_item_action);
				ImageView icon = (ImageView) convertView.findViewById(R.id.page_timecard_summary_item_icon);
				// The icon shows whether the event has been synced, and the stored UTC time is
				// shifted to the default zone before it is formatted.
				icon.setImageResource(AppUtils.getDeviceIconRes(action.getSynced()));
				time.setText(DateTimeUtils.formatTimeOfDay(DateTimeUtils.toDefaultZone(action.getTime())));
				context.setText(AppUtils.getTimecardActionText(summary.getApplicationContext(), action.getType()));
			}
		} 
		catch (Resources.NotFoundException e) 
		{
			// Only missing resources are caught here; any other exception, such as a bad position
			// or a failed cast, reaches the list view.
			AppLogger.getInstance(summary.getApplicationContext());
			AppLogger.debugWithThrowable("Exception caught",e);
			AppUtils.broadcastException(summary.getApplicationContext(), getClass().getName());
		}

		return convertView;
	
	}

	public final int getChildrenCount(int groupPosition) {
		return getGroupActions(groupPosition).size();
	}

	public final Object getGroup(int groupPosition) {
		return getGroupEntry(groupPosition).getKey();
	}

	public final int getGroupCount() {
		// The key count equals the number of entries that getGroupEntry indexes, so group
		// positions run from zero to this count minus one.
		return summary.groupedEntries.keySet().size();
	}

	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	
		try 
		{
			// The cast assumes every key of groupedEntries is a Calendar.
			Calendar day = (Calendar) getGroup(groupPosition);
	
			if (day != null) {
				if (convertView == null) {
					convertView = (RelativeLayout) inflater.inflate(R.layout.page_timecard_summary_group, null);
				}
				
				TextView date = (TextView) convertView.findViewById(R.id.page_timecard_summary_group_date);
				date.setText(DateTimeUtils.formatLongDate(day));
			}
		}
		catch (Resources.NotFoundException e)
		{
			AppLogger.getInstance(summary.getApplicationContext());
			AppLogger.debugWithThrowable("Exception caught",e);
			AppUtils.broadcastException(summary.getApplicationContext(), getClass().getName());
		}

		return convertView;
	}

	public final boolean hasStableIds() {
		return true;
	}

	/**
	 * Child rows are for display only and are never selectable.
	 */
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
