/*
 * Holds a code, a duration in milliseconds and a start time for the timecard status screen,
 * together with a static mapping between code values.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import java.util.Calendar;

final class StatusSlot {
    public int code;
    public long durationMillis;
    public Calendar startTime;

    final AtvTimecardStatus status;

    StatusSlot(AtvTimecardStatus status)
    {
        this.status = status;
    }

    /**
     * Maps 1, 3 and 5 to 1, maps 4 to 3 and 6 to 5, and returns -1 for any other value. Example: 4
     * gives 3, and 3 gives 1.
     */
    public static int mapDayCode(int value)
    {
        int i = 1;

        switch (value)
        {
        case 1:
        case 3:
        case 5:
            break;
        case 4:
            i = 3;
            break;
        case 6:
            i = 5;
            break;
        default:
            i = -1;
            break;
        }

        return i;
    }
}
