/*
 * Pairs a fling start time with a velocity that starts at 500.
 */
package com.briratro.redbull.android.ui.activity.calendar;

public final class FlingTracker
{

	long startTime;
	float velocity;
	
	FlingTracker( long startTime )
	{
		this.startTime = startTime;
		this.velocity = 500F;
	}
	
}
