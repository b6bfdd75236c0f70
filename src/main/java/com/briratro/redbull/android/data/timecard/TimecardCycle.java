/*
 * Declares the event-list access and the formatted worked, break and rest durations that
 * TimecardActionCycle implements.
 */
package com.briratro.redbull.android.data.timecard;

import java.util.List;

public interface TimecardCycle {
	
	public String getWorkedTime(boolean isFromActionCycle, boolean isrealtime);
	public void setEvents(List events);
	public String getBreakTime(boolean isFromActionCycle, boolean isRealTime);
	public List getEvents();
	public String getRestTime(boolean isFromActionCycle, boolean isRealTime);

}
