/*
 * Declares an empty public class with no fields or methods.
 */
package com.briratro.redbull.android.data.storage;

public class Holder {
}
