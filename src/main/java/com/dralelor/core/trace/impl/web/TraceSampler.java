package com.dralelor.core.trace.impl.web;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Picks the requests to trace at random: each request is picked with the configured chance.
 */
public class TraceSampler
{
    /**
     * Volatile, because one thread sets it and request threads read it without a lock.
     */
    private volatile int samplePercent;

    /**
     * @param percent the chance, in percent (0 to 100), that a request is picked; values outside
     *            are taken as 0 or 100
     */
    public void setSamplePercent(int percent)
    {
        this.samplePercent = Math.max(0, Math.min(100, percent));
    }

    /**
     * @return true if this request is to be traced
     */
    public boolean sample()
    {
        int percent = this.samplePercent;
        // nextInt(100) gives 0 to 99, so 30 picks 0 to 29: 30 draws in 100. 0 and 100 skip the
        // draw.
        return percent > 0 && (percent >= 100 || ThreadLocalRandom.current().nextInt(100) < percent);
    }
}
