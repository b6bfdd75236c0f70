package com.briratro.redbull.android.presign;

import java.util.HashMap;
import java.util.Map;

/**
 * Monitor the total volume of bytes uploaded or download over a series of measured transfers,
 * and records the time when the volume of bytes uploaded/downloaded in any single measured transfer 
 * reaches a certain threshold.
 */
public final class ThroughputMonitor 
{
	private boolean started;
	private long threshold;
    private long startTime;
    private long totalBytes;

    private long lastUpdate;
    private long windowBytes;
    private long thresholdReachedTime;
    
    private Map bytesBySecond = new HashMap();
    private long oldestSecond;

    private final synchronized void start() {
        this.lastUpdate = System.currentTimeMillis();
        if (this.startTime == -1) {
            this.startTime = this.lastUpdate;
        }
        this.thresholdReachedTime = -1L;
        this.windowBytes = 0L;
        this.started = true;
    }

    /**
     * Register that another block of bytes has been transfered.
     *
     * @param newBytes
     * the number of bytes transfered in this block.
     */
    public final synchronized void addBytes(long newBytes) {
        if (!this.started) {
            start();
        }
        this.windowBytes += newBytes;
        this.totalBytes += newBytes;

        // Holds the latest time the window was at or above the threshold. Each later block
        // overwrites it, rather than keeping the first crossing.
        if (this.windowBytes >= this.threshold) {
            this.thresholdReachedTime = System.currentTimeMillis();
        }

        // Stats arrays.
        Long thisSecond = System.currentTimeMillis() / 1000L;

        Long timepoint = (Long) bytesBySecond.get(thisSecond);
        if (timepoint != null) {
            bytesBySecond.put(thisSecond, timepoint + newBytes);
        } else {
            bytesBySecond.put(thisSecond, newBytes);
        }

        if (oldestSecond == 0L || thisSecond < oldestSecond) {
        	oldestSecond = thisSecond;
        }

        // Keep only last five seconds of data in map.
        long lastSecond = thisSecond - 5;
        // Removes seconds from oldestSecond up to but excluding thisSecond - 5. At second 100,
        // keys below 95 are removed and keys 95 to 100 stay.
        for (long s = oldestSecond; s < lastSecond; s++) {
        	bytesBySecond.remove(s);
        }
        // The next call starts pruning from here, so seconds already pruned are not scanned again.
        oldestSecond = lastSecond;
    }
}
