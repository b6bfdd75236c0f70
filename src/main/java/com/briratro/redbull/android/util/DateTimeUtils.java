package com.briratro.redbull.android.util;

import android.content.Context;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.RuleEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Contains various utility methods for transforming dates, times and time
 * zones. These utility methods are used in various other mobile application
 * classes.
 */
public final class DateTimeUtils {

    /**
     * Returns the epoch seconds of 31 December 1989 00:00:00 UTC.
     */
    public static long getBaseEpochSeconds() {
        GregorianCalendar mTimesyncEpochFixed = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        mTimesyncEpochFixed.set(1989, Calendar.DECEMBER, 31, 0, 0, 0);
        mTimesyncEpochFixed.set(Calendar.MILLISECOND, 0);
        return mTimesyncEpochFixed.getTimeInMillis() / 1000;
    }

    /** Gets current UTC time in milliseconds
     */
    public static long getUserTimeMillis(Context context) {
        return TimeSyncManager.getInstance(context).getCurrentTime().getTimeInMillis();
    }

    public static RuleEntry findZoneByIdOrDefault(Context context, int ruleId) {

        final DataManager dm = DataManager.getInstance(context);
        RuleEntry result = null;

        final List<RuleEntry> entries = dm.getDrivers();
        if (entries != null) {
            for (RuleEntry e : entries) {
                if (e.getRuleId() == ruleId) {
                    result = e;
                }
            }
        }

        // fall back to a default zone when no entry matches
        if (null == result) {
            result = new RuleEntry();
            result.setRuleId(-1);
            result.setLabel("Europe/London");
            result.setActive(true);
        }

        return result;
    }

    /**
     * Calculate the hours and minutes and format them. So minutes: 90 ->
     * 01:30.
     *
     * @param time
     *            minutes that need to be converted to hours.
     * @return converted time to hours in format HH:mm.
     */
    public static String formatMinutesAsClock(final int time) {
        final int hours = time / 60;
        final int minutes = time - (hours * 60);
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Get time zone name with DST indicator.
     *
     * @param context
     *            Context of the application.
     * @param zone
     *            The zone entry.
     * @return Time zone name with DST indicator.
     */
    public static String getTimeZoneLabel(final Context context,
                                          final RuleEntry zone) {
        TimeZone tz = TimeZone.getTimeZone(zone.getLabel());

        String dst = zone.isActive()
                ? context.getString(R.string.page_hos_setup_dst_on)
                : context.getString(R.string.page_hos_setup_dst_off);

        return tz.getDisplayName() + " " + dst;
    }

    /**
     * Formats to relative datetime. In case that provided date is 'today'
     * formats time + 'Today'. In any other case formats date.
     *
     * @param context
     *            The Context of the application.
     * @param provideDate
     *            The date to be formatted.
     * @return Formatted relative datetime.
     */
    public static String formatRelativeDate(final Context context,
                                            final Calendar provideDate) {
        String result = "";

        if (provideDate == null) {
            return result;
        }

        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.DAY_OF_YEAR) == provideDate
                .get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == provideDate.get(Calendar.YEAR)) {
            result = DateFormat
                    .getTimeInstance(DateFormat.SHORT, Locale.US).format(provideDate.getTime());
            result = result + " " + context.getString(R.string.date_util_today);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    context.getString(R.string.date_util_simple_format));
            result = sdf.format(provideDate.getTime());
        }

        return result;
    }

    /**
     * Formatting date to given format (e.g. 20131231235959).
     *
     * @param date
     *            The date to format - must not be null!.
     * @return formatted date.
     */
    public static String formatCompactTimestamp(final Calendar date) {
        return String.format("%04d%02d%02d%02d%02d%02d", date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE),
                date.get(Calendar.SECOND));
    }

    /**
     * Convert Milliseconds to Calendar object (in UTC).
     *
     * @param milliseconds Milliseconds (UTC) (!).
     * @return Converted Milliseconds to Calendar.
     */
    public static Calendar calendarFromMillisUtc(long milliseconds) {
        final Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        result.setTimeInMillis(milliseconds);
        return result;
    }

    /**
     * Applying UTC offset for given zone time (with it's DST settings).
     * Returns same instant as before but time matched selected time zone.
     *
     * @param zone
     *            The zone to use.
     * @return Converted calendar.
     */
    public static Calendar applyZoneDstOffset(final RuleEntry zone) {

        TimeZone tz = TimeZone.getTimeZone(zone.getLabel());
        final Calendar cal = Calendar.getInstance(tz);

        int offset = 0;

        // apply offset only on non dst and non auto DST time
        if (!zone.isActive() && tz.inDaylightTime(cal.getTime())) {
            offset = tz.getDSTSavings();
        }

        Date dt = new Date(cal.getTime().getTime() - offset);
        cal.setTime(dt);
        return cal;
    }

    /**
     * Parses datetime string to the {@link Calendar} in UTC. Time is not
     * expected to be in user's timezone.
     *
     * @param utcDatetime
     *            UTC datetime string in the format 'yyyy-MM-dd HH:mm:ss'
     * @return Converted date as a {@link Calendar} instance in the UTC time
     *         zone.
     */
    public static Calendar parseUtcTimestamp(String utcDatetime) {
        int year = Integer.parseInt(utcDatetime.substring(0, 4));

        int month = Integer.parseInt(utcDatetime.substring(5, 7));

        int day = Integer.parseInt(utcDatetime.substring(8, 10));

        int hour = Integer.parseInt(utcDatetime.substring(11, 13));

        int minute = Integer.parseInt(utcDatetime.substring(14, 16));

        int second = Integer.parseInt(utcDatetime.substring(17, 19));

        // Calendar months are zero treated
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.set(year, month - 1, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    /**
     * Quick helper method which sets the time of the {@link Calendar} object
     * according to provided time values. The date information are kept
     * untouched.
     *
     * @param calendar
     *            {@link Calendar} with the date for which the hours and
     *            minutes changes will be applied.
     * @param hours
     *            the hour value in the 24hr format.
     * @param minutes
     *            the minutes value in the 24hr format.
     * @return Calendar with the updated time values (seconds and milliseconds
     *         are always rounded to zero).
     */
    public static Calendar setTimeOfDay(final Calendar calendar, final int hours,
            final int minutes) {
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Converts the {@link Calendar} given by the {@link java.util.TimeZone}
     * to the the time in the user's local time zone and DST value.
     *
     * @param calendar A {@link Calendar} instance in a different time zone.
     * @param zone     The zone to use.
     * @return A {@link Calendar} instance in the user's expected time zone and
     *         DST value.
     */
    public static Calendar shiftToZoneTime(final Calendar calendar, final RuleEntry zone) {
        TimeZone tz = TimeZone.getTimeZone(zone.getLabel());

        int offset = 0;

        if (!zone.isActive() && tz.inDaylightTime(calendar.getTime())) {
            offset = tz.getDSTSavings();
        }

        Date dt = new Date(calendar.getTimeInMillis() - offset);
        Calendar cal = new GregorianCalendar(tz);
        cal.setTime(dt);
        return cal;
    }

    /**
     * Formatted duration in the following format:
     * 5 DAYS XX HOURS XX MINS
     * 5 DAY XX HOUR XX MIN
     */
    public static String formatDurationLong(long milliseconds) {

        long days, hours, mins;

        days = TimeUnit.MILLISECONDS.toDays(milliseconds);
        milliseconds -= TimeUnit.DAYS.toMillis(days);

        hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        milliseconds -= TimeUnit.HOURS.toMillis(hours);

        mins = TimeUnit.MILLISECONDS.toMinutes(milliseconds);

        StringBuilder sb = new StringBuilder();

        if (days > 0) {
            sb.append(days);
            sb.append(days > 1 ? " DAYS " : " DAY ");
            sb.append(hours);
            sb.append(hours > 1 ? " HOURS " : " HOUR ");
            sb.append(mins);
            sb.append(mins > 1 ? " MINS" : " MIN");
        }
        else {
            sb.append(hours);
            sb.append(hours > 1 ? " HOURS " : " HOUR ");
            sb.append(mins);
            sb.append(mins > 1 ? " MINS" : " MIN");
        }
        return sb.toString();
    }

    /**
     * Formatting date to given format (e.g. 2013-12-31T23:59:59).
     *
     * @param date The date to format - must not be null!.
     * @return formatted date.
     */
    public static String formatIsoTimestamp(final Calendar date) {
        return String.format("%04d-%02d-%02dT%02d:%02d:%02d",
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE),
                date.get(Calendar.SECOND));
    }

    /**
     * Converts the {@link Calendar} given from given {@link java.util.TimeZone} zone
     * back to the UTC timezone.
     *
     * @param calendar A {@link Calendar} instance in the user's timezone
     * @param zone     The zone to use.
     * @return The {@link Calendar} instance in the UTC timezone.
     */
    public static Calendar shiftFromZoneTime(final Calendar calendar, final RuleEntry zone) {
        TimeZone tz = TimeZone.getTimeZone(zone.getLabel());

        int offset = 0;

        if (!zone.isActive() && tz.inDaylightTime(calendar.getTime())) {
            offset = tz.getDSTSavings();
        }

        Date dt = new Date(calendar.getTimeInMillis() + offset);
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.setTime(dt);
        return cal;
    }

    /**
     * Formatted duration in the following format: 5d XXh XXm
     */
    public static String formatDurationShort(long milliseconds) {

        long days, hours, mins;

        days = TimeUnit.MILLISECONDS.toDays(milliseconds);
        milliseconds -= TimeUnit.DAYS.toMillis(days);

        hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        milliseconds -= TimeUnit.HOURS.toMillis(hours);

        mins = TimeUnit.MILLISECONDS.toMinutes(milliseconds);

        StringBuilder sb = new StringBuilder();

        if (days > 0) {
            sb.append(days);
            sb.append("d ");
            sb.append(hours);
            sb.append("h ");
            sb.append(mins);
            sb.append("m");
        }
        else {
            sb.append(hours);
            sb.append("h ");
            sb.append(mins);
            sb.append("m");
        }
        return sb.toString();
    }

    /**
     * Returns a copy of the {@link Calendar} set to the start of its day.
     *
     * @param calendar A {@link Calendar} instance.
     * @return The copy set to start of day.
     */
    public static Calendar startOfDayCopy(final Calendar calendar) {
        Calendar date = (Calendar)calendar.clone();
        date.setTimeInMillis(calendar.getTimeInMillis());

        date.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);

        return date;
    }

    /**
     * Converts the {@link Calendar} to the default time zone and sets it to
     * the start of that day.
     *
     * @param calendar A {@link Calendar} instance.
     * @return The {@link Calendar} instance in the default time zone set to start of day.
     */
    public static Calendar startOfDay(final Calendar calendar) {

        final Calendar localTime = toDefaultZone(calendar);

        localTime.set(Calendar.HOUR_OF_DAY, 0);
        localTime.set(Calendar.MINUTE, 0);
        localTime.set(Calendar.SECOND, 0);
        localTime.set(Calendar.MILLISECOND, 0);

        return localTime;
    }

    /**
     * Converts the {@link Calendar} to the default time zone and sets it to
     * the end of the given calendar's day.
     *
     * @param calendar A {@link Calendar} instance.
     * @return The {@link Calendar} instance in the default time zone set to end of day.
     */
    public static Calendar endOfDay(final Calendar calendar) {

        final Calendar localTime = toDefaultZone(calendar);

        localTime.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 23, 59, 59);

        return localTime;
    }

    /**
     * Returns a copy of the {@link Calendar} in the default time zone set to
     * the end of the given calendar's day.
     *
     * @param calendar A {@link Calendar} instance.
     * @return The {@link Calendar} instance set to end of day.
     */
    public static Calendar endOfDayLocal(final Calendar calendar) {

        final Calendar localTime = Calendar.getInstance();
        localTime.setTimeInMillis(calendar.getTimeInMillis());

        localTime.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 23, 59, 59);

        return localTime;
    }

    /**
     * Creates a copy of the {@link Calendar} specified in the parameter.
     * The copy should have different reference and the same value.
     *
     * @param calendar A {@link Calendar} instance to be copied.
     * @return A copy of the provided calendar.
     */
    public static Calendar copyCalendar(final Calendar calendar) {
        final Calendar result = Calendar.getInstance();
        result.setTimeInMillis(calendar.getTimeInMillis());
        return result;
    }

    public static Calendar toDefaultZone(final Calendar utcTime) {

        final TimeZone tzLocal = TimeZone.getDefault();
        final Date date = new Date(utcTime.getTimeInMillis());
        final Calendar localTime = new GregorianCalendar(tzLocal);
        localTime.setTime(date);

        return localTime;
    }

    public static Calendar toUtc(final Calendar localTime) {

        final Date date = new Date(localTime.getTimeInMillis());
        final Calendar utcCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utcCalendar.setTime(date);
        return utcCalendar;
    }

    /**
     * Format hours and minutes from milliseconds
     *
     * e.g. 3h 42m
     */
    public static String formatHoursMinutes(long milliseconds) {

        long hours, mins;

        hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        milliseconds -= TimeUnit.HOURS.toMillis(hours);

        mins = TimeUnit.MILLISECONDS.toMinutes(milliseconds);

        StringBuilder sb = new StringBuilder();

        sb.append(hours);
        sb.append("h ");
        sb.append(mins);
        sb.append("m");

        return sb.toString();
    }

    /**
     * Formats date from Calendar object
     */
    public static String formatLongDate(final Calendar date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(date.getTime());
    }

    /**
     * Formats date from Calendar object
     * e.g. 2 Feb
     */
    public static String formatShortDate(final Calendar date) {
        return new SimpleDateFormat("d MMM").format(date.getTime());
    }

    /**
     * Formats date from Calendar object with corresponding zone
     * e.g. 12/30/2015
     */
    public static String formatNumericDateInZone(final Calendar date, final RuleEntry zone) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        formatter.setTimeZone(TimeZone.getTimeZone(zone.getLabel()));
        return formatter.format(date.getTime());
    }

    /**
     * Formats time from Calendar object
     */
    public static String formatTimeInZone(final Calendar date, final RuleEntry zone) {
        DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone(zone.getLabel()));
        return formatter.format(date.getTime());
    }

    /**
     * Formats date from Calendar object with corresponding zone
     * e.g. December 30
     */
    public static String formatMonthDayInZone(final Calendar date, final RuleEntry zone) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM d", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone(zone.getLabel()));
        return formatter.format(date.getTime());
    }

    /**
     * Formats time from {@link Calendar}
     */
    public static String formatTimeOfDay(final Calendar date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(date.getTime());
    }

    /**
     * Formats milliseconds to the time elapsed in the following format:
     * hh:mm:ss or
     * X Days/Day
     * @param milliseconds Number of milliseconds
     * @return human readable time
     */
    public static String formatElapsed(final long milliseconds) {

        long hours, mins, days, seconds;

        days = TimeUnit.MILLISECONDS.toDays(milliseconds);

        long milliseconds2;

        milliseconds2 = milliseconds - TimeUnit.DAYS.toMillis(days);

        hours = TimeUnit.MILLISECONDS.toHours(milliseconds2);

        milliseconds2 -= TimeUnit.HOURS.toMillis(hours);

        mins = TimeUnit.MILLISECONDS.toMinutes(milliseconds2);
        milliseconds2 -= TimeUnit.MINUTES.toMillis(mins);

        seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds2);

        if (days > 0) {
            if (days == 1) {
                return String.format("%d Day", days);
            }
            else {
                return String.format("%d Days", days);
            }
        }
        else {
            return String.format("%02d:%02d:%02d", hours, mins, seconds);
        }
    }
}
