package com.briratro.redbull.android.data;

/**
 * Receives each raw frame read from the unit link.
 */
public interface DataListener
{
   void onData(byte[] data);
}
