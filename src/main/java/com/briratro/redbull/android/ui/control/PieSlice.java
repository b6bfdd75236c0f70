/*
 * One pie wedge: its fraction of the circle (1 is 360 degrees) and its color.
 */
package com.briratro.redbull.android.ui.control;

public final class PieSlice 
{
	public float fraction;
	public int   color;
}
