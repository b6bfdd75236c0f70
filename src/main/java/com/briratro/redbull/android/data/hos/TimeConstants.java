package com.briratro.redbull.android.data.hos;

/** Shared time duration constants used in compliance calculations. */
public final class TimeConstants {

    /** Number of milliseconds in one minute. */
    public static long MILLIS_PER_MINUTE = 60 * 1000;
}
