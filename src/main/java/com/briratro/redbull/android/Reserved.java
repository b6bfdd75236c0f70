/*
 * Declares an empty final class with no members or behavior.
 */
package com.briratro.redbull.android;

public final class Reserved{
	
}
