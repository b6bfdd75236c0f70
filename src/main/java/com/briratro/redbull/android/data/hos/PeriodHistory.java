/*
 * Keeps a list of Period objects and converts it to and from a single string. toSerializedString
 * writes each Period in its toString form, description|startMillis|endMillis, followed by ||.
 * parsePeriods splits on || and then on | and rebuilds the start and end as UTC calendars.
 */
package com.briratro.redbull.android.data.hos;

import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class PeriodHistory {
    private List periods = new ArrayList();
    
    public final List getPeriods() {
        return periods;
    }
    
    /**
     * Replaces the list even when nothing parses. Items without exactly three parts are dropped,
     * and a non-numeric time makes Long.parseLong throw. The trailing || from toSerializedString
     * is discarded by String.split, so "a|0|60000||" gives one period.
     */
    public final void parsePeriods(String s) {
        periods = new ArrayList();
        String[] tokens = s.split("\\|\\|");
        
        if (tokens != null) {
            for (String item : tokens) {
                Period period = null;
                String[] tokenseach = item.split("\\|");
                
                if (tokenseach.length == 3) {
                    period = new Period();
                    period.setDescription(tokenseach[0]);
                    Calendar start = DateTimeUtils.calendarFromMillisUtc(Long.parseLong(tokenseach[1]));
                    Calendar end = DateTimeUtils.calendarFromMillisUtc(Long.parseLong(tokenseach[2]));
                    period.setStart(start);
                    period.setEnd(end);
                }    
                if (period != null) {
                    periods.add(period);
                }
            }
        }
    }
    
    /**
     * Keeps the given list itself, and getPeriods returns the internal list, so changes made
     * through either reference show up here.
     */
    public final void setPeriods(List plst) {
        periods = plst;
    }
    
    public final String toSerializedString() {
        
        // An empty string parses back to an empty list. Because setDescription turns | into a
        // space, a description cannot break the split.
        if (periods == null || periods.size() == 0) return "";
        
        StringBuilder sb = new StringBuilder();
        
        Iterator iterator = periods.iterator();
        
        while (iterator.hasNext()) {
           Period period = (Period)iterator.next();
           sb.append(period.toString());
           sb.append("||");
        }
        
        return sb.toString();
    }

}
