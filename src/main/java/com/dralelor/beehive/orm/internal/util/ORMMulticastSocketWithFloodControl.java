package com.dralelor.beehive.orm.internal.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;

/**
 * A multicast socket that sends at most a given number of packets per second (system property
 * "dralelor.orm.multicast.maxPacketsPerSecond", default 500); a sender over the limit waits for the
 * next second.
 */
public class ORMMulticastSocketWithFloodControl extends MulticastSocket
{
    /**
     * Read once per socket; a later change of the property does not affect it.
     */
    private final int maxPacketsPerSecond = Integer.getInteger("dralelor.orm.multicast.maxPacketsPerSecond", 500).intValue();
    private long windowStart = System.currentTimeMillis();
    private int sentInWindow;

    /**
     * Creates the socket bound to a port.
     *
     * @param port the port
     * @throws IOException if the socket cannot be created
     */
    public ORMMulticastSocketWithFloodControl(int port) throws IOException
    {
        super(port);
    }

    /**
     * Sends a packet, waiting first when the packet limit of the current second is reached.
     *
     * @param packet the packet
     * @throws IOException if sending fails or the wait is interrupted
     */
    @Override
    public synchronized void send(DatagramPacket packet) throws IOException
    {
        // The method is synchronized, so concurrent senders share one count and wait behind a
        // sleeping sender.
        long now = System.currentTimeMillis();
        // Fixed one-second windows measured from windowStart, not a sliding window.
        if (now - windowStart >= 1000)
        {
            windowStart = now;
            sentInWindow = 0;
        }
        if (sentInWindow >= maxPacketsPerSecond)
        {
            try
            {
                // Sleeps for the rest of the window. Example: limit 500 reached 300 ms into the
                // window sleeps 700 ms. A limit of 0 or less makes every send wait first.
                Thread.sleep(Math.max(1, 1000 - (now - windowStart)));
            }
            catch (InterruptedException ex)
            {
                // The interrupt flag is restored so callers further up still see it.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting for flood control");
            }
            // The new window starts after the wait, not at the old window's end.
            windowStart = System.currentTimeMillis();
            sentInWindow = 0;
        }
        sentInWindow++;
        super.send(packet);
    }
}
