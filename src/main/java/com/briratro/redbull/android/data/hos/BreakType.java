/*
 * Defines three kinds of break as plain constants; reordering them changes their ordinal values.
 */
package com.briratro.redbull.android.data.hos;

public enum BreakType {
    SLEEPER_BERTH,
    OFF_DUTY,
    CONSECUTIVE;
}
