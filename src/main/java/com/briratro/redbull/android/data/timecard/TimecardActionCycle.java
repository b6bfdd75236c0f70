/*
 * Builds and queries one day's timecard as an ordered list of typed events. buildCycle takes
 * stored events and pads any missing opening or closing events so every span has both ends, then
 * sets them into a cycle. loadEvents and loadLastEvent read from the local store, and syncHistory
 * pulls a date range from the service and passes it to the store. getWorkedTime, getBreakTime and
 * getRestTime walk the list and pair each event with a neighbour, and getNextEventTypes gives the
 * actions allowed after the last event. The static lastUpdate is shared by every caller and limits
 * how often syncHistory runs.
 */
package com.briratro.redbull.android.data.timecard;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.database.DataStore;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.service.DriverAppServiceClient;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Event types: 1 start, 2 end, 3 break, 4 end of break, 5 rest, 6 end of
 * rest.
 */
public class TimecardActionCycle implements TimecardCycle {

	/**
	 * Ordered events of the cycle. It starts as the store's listFeatures result, or an empty list,
	 * and setEvents replaces it; the duration methods read it by index, so order matters.
	 */
	private List events;
	/**
	 * Time of the last successful history fetch, shared by every instance and caller. Null means
	 * no fetch yet, which resetLastUpdate restores.
	 */
	public static Calendar lastUpdate = null;

	/**
	 * Returns a cycle whose list begins with a start event and, unless the last event is already
	 * an end, ends with an end event. Padding takes the start or end of the first or last event's
	 * day, or the current time for today.
	 */
	public static TimecardActionCycle buildCycle(int userId, Context context,
			List list) {
		TimecardActionCycle cycle = new TimecardActionCycle(context);

		// Copying keeps the padding inserts out of the caller's list.
		List cleanlist = new ArrayList();
		cleanlist.addAll(list);

		try {
			if (cleanlist.size() > 0) {
				TimecardEvent first = (TimecardEvent) cleanlist.get(0);
				// complete the beginning of the day up to the first event
				if (first.getType() != 1) {
					if (first.getType() == 2 || first.getType() == 3
							|| first.getType() == 5) {
						// A day that opens with an end, break or rest gets a start at the start of
						// that day, so the first span has a beginning.
						cleanlist.add(
								0,
								new TimecardEvent(userId, 1, DateTimeUtils
										.startOfDay(first.getTime())));
					} else if (first.getType() == 4) {
						// Inserting at index 0 twice puts the second insert first, so an opening
						// end of break becomes start, break, end of break, with both added events
						// at start of day.
						cleanlist.add(
								0,
								new TimecardEvent(userId, 3, DateTimeUtils
										.startOfDay(first.getTime())));
						cleanlist.add(
								0,
								new TimecardEvent(userId, 1, DateTimeUtils
										.startOfDay(first.getTime())));
					} else if (first.getType() == 6) {
						// The same two-step insert for rest gives start, rest, end of rest.
						cleanlist.add(
								0,
								new TimecardEvent(userId, 5, DateTimeUtils
										.startOfDay(first.getTime())));
						cleanlist.add(
								0,
								new TimecardEvent(userId, 1, DateTimeUtils
										.startOfDay(first.getTime())));
					}
				}

				// close the cycle at the end of a past day or at the current time
				TimecardEvent last = (TimecardEvent) cleanlist.get(cleanlist
						.size() - 1);
				// Year and day of year are compared, so only an event on the current date counts
				// as today.
				if (last.getType() != 2
						&& !isSameDay(last.getTime(), Calendar.getInstance())) {
					// For a past day, open work is closed with an end at that day's end. An open
					// break or rest is first closed at the same instant, so a last break at 15:00
					// yesterday gets an end of break and an end, both at yesterday's end of day.
					if (last.getType() == 1 || last.getType() == 4
							|| last.getType() == 6) {
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 2, DateTimeUtils.endOfDay(last
										.getTime())));
					} else if (last.getType() == 3) {
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 4, DateTimeUtils.endOfDay(last
										.getTime())));
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 2, DateTimeUtils.endOfDay(last
										.getTime())));
					} else if (last.getType() == 5) {
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 6, DateTimeUtils.endOfDay(last
										.getTime())));
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 2, DateTimeUtils.endOfDay(last
										.getTime())));
					}
				} else if (last.getType() != 2
						&& last.getTime().get(Calendar.DAY_OF_MONTH) == Calendar
								.getInstance().get(Calendar.DAY_OF_MONTH)) {
					// This branch is reached only for an event dated today that is not an end, so
					// open spans are closed at the current time and the durations run up to now.
					if (last.getType() == 1 || last.getType() == 4
							|| last.getType() == 6) {
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 2, Calendar.getInstance()));
					} else if (last.getType() == 3) {
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 4, Calendar.getInstance()));
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 2, Calendar.getInstance()));
					} else if (last.getType() == 5) {
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 6, Calendar.getInstance()));
						cleanlist.add(cleanlist.size(), new TimecardEvent(
								userId, 2, Calendar.getInstance()));
					}
				}
			}
		} catch (Exception e) {
			// On failure the cycle still receives whatever padding was added before the exception.
			AppLogger.getInstance(context).errorWithThrowable(
					"Exception caught", e);
			AppUtils.broadcastException(context,
					TimecardActionCycle.class.getName());
		}
		cycle.setEvents(cleanlist);

		return cycle;
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Reads the stored statuses from the start to the end of the given date's day. Returns null if
	 * the store call throws.
	 */
	public static List loadEvents(Context context, Calendar date) {
		List returnList = null;
		try {
			DataStore store = RedbullDao.getInstance(context);

			Calendar startCal = DateTimeUtils.startOfDayCopy(date);
			DateTimeUtils.copyCalendar(startCal);
			Calendar endCal = DateTimeUtils.endOfDayLocal(startCal);

			returnList = store.listStatusesBetween(startCal, endCal);

			return returnList;
		} catch (Exception e) {
			AppLogger.getInstance(context).errorWithThrowable(
					"Exception caught", e);
			AppUtils.broadcastException(context,
					TimecardActionCycle.class.getName());
		}
		return returnList;
	}

	public static void resetLastUpdate() {
		lastUpdate = null;
	}

	public static boolean isHistoryUpdateDue(Context context) {

		// With no fetch yet, the clock starts one day back, so the first check is due whenever the
		// configured interval is under a day.
		if (lastUpdate == null) {
			lastUpdate = Calendar.getInstance();
			lastUpdate.add(Calendar.DAY_OF_MONTH, -1);
		}
		Calendar compare = Calendar.getInstance();
		compare.setTimeInMillis(lastUpdate.getTimeInMillis());
		// Due only when now is strictly after lastUpdate plus the configured minutes. For example,
		// lastUpdate 10:00 with 30 minutes becomes due only after 10:30.
		compare.add(Calendar.MINUTE, AssetConfig.getInstance(context)
				.getInt("QTY_MIN_TC_HISTORY_UPDATE"));
		return (Calendar.getInstance().after(compare)) ? true : false;
	}

	public static boolean syncHistory(Context context) {
		if (isHistoryUpdateDue(context)) {
			// The range runs from the start of the day QTY_DAY_TC_HISTORY_RANGE days back to the
			// end of today.
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DAY_OF_MONTH, -AssetConfig.getInstance(
					context).getInt("QTY_DAY_TC_HISTORY_RANGE"));
			startCal = DateTimeUtils.startOfDayCopy(startCal);

			Calendar endCal = Calendar.getInstance();
			endCal = DateTimeUtils.endOfDayLocal(endCal);

			DriverAppServiceClient driverAppServiceClient = DriverAppServiceClient
					.getInstance(context);
			DataManager dataManager = DataManager.getInstance(context);
			List list = driverAppServiceClient.getStatusesBetween(dataManager
					.getCurrentDriver().getDriverId(), startCal, endCal);

			// lastUpdate moves only when the service returned a list, so after a failed fetch the
			// next call is still due.
			if (list != null) {
				lastUpdate = Calendar.getInstance();
			} else {
				return false;
			}

			// The broadcast is sent and true is returned only when the store accepts the list.
			// False covers three cases: not due, no list returned, or the store rejecting the
			// list.
			if (RedbullDao.getInstance(context).deleteList(list)) {
				Log.d("CTimecardActionCycle", "update history intent send");
				Intent intent = new Intent(
						"com.briratro.redbull.android.service.SvcUpdateTimecard");
				intent.putExtra(
						"com.briratro.redbull.android.service.SvcUpdateTimecard.Success",
						true);
				context.sendBroadcast(intent);
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	public static TimecardEvent loadLastEvent(Context context) {
		TimecardEvent last = null;
		try {
			// Stays null when the store call throws.
			last = RedbullDao.getInstance(context).getTimecardStore();
		} catch (Exception e) {
			AppLogger.getInstance(context).errorWithThrowable(
					"Exception caught", e);
			AppUtils.broadcastException(context,
					TimecardActionCycle.class.getName());
		}
		return last;
	}

	public TimecardActionCycle(Context context) {
		// The events come from the store here. buildCycle overwrites them with setEvents right
		// after constructing the cycle.
		events = RedbullDao.getInstance(context).listFeatures();

		if (events == null) {
			events = new ArrayList();
		}

	}

	public final boolean addEvent(Context context, TimecardEvent event) {
		// Success means the store's insert returned a positive value. Only then is the event
		// appended in memory.
		boolean success = RedbullDao.getInstance(context).insertTimecard(event) > 0;

		if (success) {
			TimecardEvent ev;
			// Each case appends a new event with the same user, type, start time, time and
			// position. Vehicle ids and synced are not carried over, and a type outside 1 to 6 is
			// stored but not appended.
			switch (event.getType()) {
			case 1:
				ev = new TimecardEvent(event.getUserId(), event.getType(),
						event.getStartTime(), event.getTime(),
						event.getLatitude(), event.getLongitude());
				events.add(ev);
				break;
			case 2:
				ev = new TimecardEvent(event.getUserId(), event.getType(),
						event.getStartTime(), event.getTime(),
						event.getLatitude(), event.getLongitude());
				events.add(ev);
				break;
			case 3:
				ev = new TimecardEvent(event.getUserId(), event.getType(),
						event.getStartTime(), event.getTime(),
						event.getLatitude(), event.getLongitude());
				events.add(ev);
				break;
			case 4:
				ev = new TimecardEvent(event.getUserId(), event.getType(),
						event.getStartTime(), event.getTime(),
						event.getLatitude(), event.getLongitude());
				events.add(ev);
				break;
			case 5:
				ev = new TimecardEvent(event.getUserId(), event.getType(),
						event.getStartTime(), event.getTime(),
						event.getLatitude(), event.getLongitude());
				events.add(ev);
				break;
			case 6:
				ev = new TimecardEvent(event.getUserId(), event.getType(),
						event.getStartTime(), event.getTime(),
						event.getLatitude(), event.getLongitude());
				events.add(ev);
				break;
			}
		}

		return success;
	}

	@Override
	public final String getWorkedTime(boolean isFromActionCycle,
			boolean realtime) {
		// Start is the first event's time, so a null start means the list is null or empty.
		Calendar start = getStartTime();
		long worked = 0;
		String timeStr = "";

		if (start == null) {
			if (!realtime) {
				timeStr = (isFromActionCycle) ? "0h 0m" : "0 hour : 0 min";
			} else {
				timeStr = "--:--:--";
			}
		} else {
			// A lone event counts as working from that event up to the end of today.
			if (events != null && events.size() == 1) {
				worked = DateTimeUtils.endOfDayLocal(Calendar.getInstance())
						.getTimeInMillis()
						- start.getTimeInMillis();
			} else {
				// Each end, break or rest adds the span since the previous event. An end of break
				// or end of rest adds the span to the end of today only when it is the last event.
				// Example: start 08:00, break 12:00, end of break 12:30, end 17:00 gives 4h plus
				// 4h30m, which is 8h30m.
				for (int i = 1; i < events.size(); i++) {
					if (((TimecardEvent) events.get(i)).getType() == 2) {
						worked += ((TimecardEvent) events.get(i)).getTime()
								.getTimeInMillis()
								- ((TimecardEvent) events.get(i - 1)).getTime()
										.getTimeInMillis();
					} else if (((TimecardEvent) events.get(i)).getType() == 3
							|| ((TimecardEvent) events.get(i)).getType() == 5) {
						worked += ((TimecardEvent) events.get(i)).getTime()
								.getTimeInMillis()
								- ((TimecardEvent) events.get(i - 1)).getTime()
										.getTimeInMillis();
					} else if (((TimecardEvent) events.get(i)).getType() == 6
							|| ((TimecardEvent) events.get(i)).getType() == 4) {
						if (i == events.size() - 1) {
							worked += DateTimeUtils.endOfDayLocal(
									Calendar.getInstance()).getTimeInMillis()
									- ((TimecardEvent) events.get(i)).getTime()
											.getTimeInMillis();
						}
					}
				}
			}
			// Realtime output uses formatElapsed; otherwise isFromActionCycle picks the short or
			// long form, matching the "0h 0m" and "0 hour : 0 min" placeholders.
			if (realtime == false) {
				timeStr = (isFromActionCycle == true) ? DateTimeUtils
						.formatDurationShort(worked) : DateTimeUtils
						.formatDurationLong(worked);
			} else {
				timeStr = DateTimeUtils.formatElapsed(worked);
			}
		}

		return timeStr;
	}

	@Override
	public final void setEvents(List events) {
		this.events = events;
	}

	@Override
	public final String getBreakTime(boolean isFromActionCycle,
			boolean isRealTime) {
		long break_time = 0;
		String timeStr = "";

		if (events != null && events.size() > 1) {
			// Index 0 is skipped. Each break adds the time up to the following end of break, or up
			// to now when none follows; a break at 12:00 followed by an end of break at 12:20 adds
			// 20 minutes.
			for (int i = 1; i < events.size(); i++) {
				if (((TimecardEvent) events.get(i)).getType() == 3) {
					if ((i + 1 < events.size() && ((TimecardEvent) events
							.get(i + 1)).getType() == 4)) {
						break_time += ((TimecardEvent) events.get(i + 1))
								.getTime().getTimeInMillis()
								- ((TimecardEvent) events.get(i)).getTime()
										.getTimeInMillis();
					} else {
						break_time += Calendar.getInstance().getTimeInMillis()
								- ((TimecardEvent) events.get(i)).getTime()
										.getTimeInMillis();
					}
				}
			}

			if (isRealTime == false) {
				timeStr = (isFromActionCycle == true) ? DateTimeUtils
						.formatDurationShort(break_time) : DateTimeUtils
						.formatDurationLong(break_time);
			} else {
				timeStr = DateTimeUtils.formatElapsed(break_time);
			}
		} else {
			// With fewer than two events the placeholder text is returned instead of a formatted
			// duration.
			timeStr = (isRealTime == true) ? "--:--:--"
					: (isFromActionCycle == true) ? "0h 0m" : "0 hour : 0 min";
		}
		return timeStr;
	}

	@Override
	public final List getEvents() {
		return events;
	}

	public final TimecardEvent getLastEvent() {
		return ((events == null) || events.isEmpty()) ? null
				: (TimecardEvent) events.get(events.size() - 1);
	}

	@Override
	public final String getRestTime(boolean isFromActionCycle,
			boolean isRealTime) {
		long rest_time = 0;
		String timeStr = "";

		if (events != null && events.size() > 1) {
			// Uses the same pairing as breaks, for rest and end of rest.
			for (int i = 1; i < events.size(); i++) {
				if (((TimecardEvent) events.get(i)).getType() == 5) {
					if ((i + 1 < events.size() && ((TimecardEvent) events
							.get(i + 1)).getType() == 6)) {
						rest_time += ((TimecardEvent) events.get(i + 1))
								.getTime().getTimeInMillis()
								- ((TimecardEvent) events.get(i)).getTime()
										.getTimeInMillis();
					} else {
						rest_time += Calendar.getInstance().getTimeInMillis()
								- ((TimecardEvent) events.get(i)).getTime()
										.getTimeInMillis();
					}
				}
			}
			if (isRealTime == false) {
				timeStr = (isFromActionCycle == true) ? DateTimeUtils
						.formatDurationShort(rest_time) : DateTimeUtils
						.formatDurationLong(rest_time);
			} else {
				timeStr = DateTimeUtils.formatElapsed(rest_time);
			}
		} else {
			timeStr = (isRealTime == true) ? "--:--:--"
					: (isFromActionCycle == true) ? "0h 0m" : "0 hour : 0 min";
		}
		return timeStr;

	}

	/**
	 * getWorkedTime uses this value as the start of the day.
	 */
	public final Calendar getStartTime() {
		if (events != null && events.size() > 0) {
			return ((TimecardEvent) events.get(0)).getTime();
		}
		return null;
	}

	/**
	 * Non-null only while a break is open, that is, when the last event is a break.
	 */
	public final Calendar getLastBreakTime() {
		if (events != null && events.size() > 0) {
			if (events.get(events.size() - 1) != null) {
				if (((TimecardEvent) events.get(events.size() - 1)).getType() == 3) {
					return ((TimecardEvent) events.get(events.size() - 1))
							.getTime();
				}
			}
		}
		return null;
	}

	/**
	 * Time since the open break began, formatted by formatElapsed; "00:00:00" when no break is
	 * open.
	 */
	public final String getCurrentBreakElapsed() {
		if (events != null && events.size() > 0) {
			if (events.get(events.size() - 1) != null) {
				if (((TimecardEvent) events.get(events.size() - 1)).getType() == 3) {
					return DateTimeUtils.formatElapsed(Calendar.getInstance()
							.getTimeInMillis()
							- ((TimecardEvent) events.get(events.size() - 1))
									.getTime().getTimeInMillis());
				}
			}
		}
		return "00:00:00";
	}

	/**
	 * Non-null only while a rest is open.
	 */
	public final Calendar getLastRestTime() {
		if (events != null && events.size() > 0) {
			if (events.get(events.size() - 1) != null) {
				if (((TimecardEvent) events.get(events.size() - 1)).getType() == 5) {
					return ((TimecardEvent) events.get(events.size() - 1))
							.getTime();
				}
			}
		}
		return null;
	}

	/**
	 * Time since the open rest began; "00:00:00" when no rest is open.
	 */
	public final String getCurrentRestElapsed() {
		if (events != null && events.size() > 0) {
			if (events.get(events.size() - 1) != null) {
				if (((TimecardEvent) events.get(events.size() - 1)).getType() == 5) {
					return DateTimeUtils.formatElapsed(Calendar.getInstance()
							.getTimeInMillis()
							- ((TimecardEvent) events.get(events.size() - 1))
									.getTime().getTimeInMillis());
				}
			}
		}
		return "00:00:00";
	}

	/**
	 * Lists the allowed next actions. An empty cycle allows only a start, and work allows a break,
	 * a rest or an end. During a break or rest only its matching end is allowed, and after an end
	 * or an unknown type the list is empty.
	 */
	public final List getNextEventTypes() {
		List types = new ArrayList();
		TimecardEvent last = getLastEvent();

		if (last == null) {
			types.add(Integer.valueOf(1));
		} else if (last.getType() == 1 || last.getType() == 4
				|| last.getType() == 6) {
			types.add(Integer.valueOf(3));
			types.add(Integer.valueOf(5));
			types.add(Integer.valueOf(2));
		} else if (last.getType() == 3) {
			types.add(Integer.valueOf(4));
		} else if (last.getType() == 5) {
			types.add(Integer.valueOf(6));
		}

		return types;
	}
}
