package com.dralelor.kernel;

/**
 * The kernel's clock: a coarse current time that a daemon thread refreshes every few milliseconds,
 * so that code which reads the time very often does not call the system clock each time.
 */
public final class Clock
{
    /** Milliseconds between two refreshes of the time. */
    private static final long RESOLUTION_MILLIS = 10L;

    private static final Clock INSTANCE = new Clock();

    /**
     * Set before the thread starts, so a read before the first tick already gives a real time.
     */
    private volatile long now = System.currentTimeMillis();
    /**
     * Volatile, because shutdown clears it from another thread while the ticker and readers check
     * it.
     */
    private volatile Thread ticker;

    private Clock()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                tick();
            }
        }, "KernelClock");
        thread.setDaemon(true);
        this.ticker = thread;
        thread.start();
    }

    /**
     * @return the kernel's clock
     */
    public static Clock getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the current time in milliseconds, exact to a few milliseconds; after shutdown the
     *         exact system time
     */
    public long currentTimeMillis()
    {
        // Once the ticker is gone, reads go to the system clock rather than to a value that no
        // longer moves.
        return this.ticker == null ? System.currentTimeMillis() : this.now;
    }

    /**
     * Stops the thread that refreshes the time.
     */
    public void onShutdownHook()
    {
        Thread thread = this.ticker;
        this.ticker = null;
        if (thread != null)
        {
            thread.interrupt();
        }
    }

    private void tick()
    {
        // The loop ends when the ticker is cleared or when the sleep is interrupted. Shutdown does
        // both.
        while (this.ticker == Thread.currentThread())
        {
            this.now = System.currentTimeMillis();
            try
            {
                // Readings lag the system clock by up to the resolution plus scheduling delay.
                Thread.sleep(RESOLUTION_MILLIS);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }
}
