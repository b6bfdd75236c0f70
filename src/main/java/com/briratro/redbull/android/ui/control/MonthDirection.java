/*
 * Which arrow of a CtrlMonth was clicked, as MonthClickListener reports it.
 */
package com.briratro.redbull.android.ui.control;

public enum MonthDirection 
{
	Left, Right;
}
