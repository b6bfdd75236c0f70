package com.briratro.redbull.android.data.hos;

import java.io.Serializable;
import java.util.Calendar;

/**
 * toString gives the "description|start|end" form that PeriodHistory.parsePeriods reads back.
 */
public final class Period implements Serializable {
    /** Period description. */
    private String description;
    /** Start time of period. */
    private Calendar start;
    /** End time of period. */
    private Calendar end;

    /** Description of period. */
    public final String getDescription() {
        return description;
    }

    /** The "|" separator is replaced by a space. */
    public final void setDescription(String description) {
        // A null description throws here. Replacing "|" stops the text from breaking the field
        // split.
        this.description = description.replace("|", " ");
    }

    public final void setStart(Calendar start) {
        this.start = start;
    }

    public final Calendar getStart() {
        return start;
    }

    public final void setEnd(Calendar end) {
        this.end = end;
    }

    public final Calendar getEnd() {
        return end;
    }
    
    @Override
    public final String toString() {
        // start and end must both be set, or this throws.
        return description + "|" + start.getTimeInMillis() + "|" + end.getTimeInMillis();
    }
}
