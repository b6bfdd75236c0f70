/*
 * Mutable value for one bar of CtrlHosGraph: its row, its duration in milliseconds and a highlight
 * flag.
 */
package com.briratro.redbull.android.ui.control;

public final class GraphEntry {
    /**
     * Row 0 is the bottom row of the graph. Row -1 draws no bar, but its duration still advances
     * the position.
     */
    private int row;
    /**
     * In milliseconds. The graph divides it by 3,600,000 to get hours.
     */
    private long duration;
    private boolean highlighted;

    public final int getRow() {
        return row;
    }

    public final void setRow(int value) {
        row = value;
    }

    public final void setDuration(long value) {
        duration = value;
    }

    public final void setHighlighted(boolean value) {
        highlighted = value;
    }

    public final long getDuration() {
        return duration;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }
}
