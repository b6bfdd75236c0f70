/*
 * Which text of a CtrlSwitch was clicked, as SwitchClickListener reports it.
 */
package com.briratro.redbull.android.ui.control;

public enum SwitchDirection 
{
	Left, Right;
}
