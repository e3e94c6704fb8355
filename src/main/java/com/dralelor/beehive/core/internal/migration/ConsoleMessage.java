package com.dralelor.beehive.core.internal.migration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.lang3.time.StopWatch;

/**
 * System output message with support for detailed execution time logging.
 */
public class ConsoleMessage {
    /**
     * Static and never cleared: every message of the process is kept, and access is not
     * synchronized.
     */
    private static ArrayList<String> messageLog = new ArrayList<String>(100);
    /**
     * Column at which finish starts the result text; a message of 100 or more chars gets no
     * padding.
     */
    private static int CONSOLE_LENGTH = 100;

    private StopWatch watch = null;
    private final StringBuilder buf = new StringBuilder();

    private ConsoleMessage(String prefix, String message) {
        if (!StringUtils.isEmpty(prefix)) {
            buf.append(prefix);
        }
        if (!StringUtils.isEmpty(message)) {
            buf.append(message);
        }
        // Timing starts at construction, so finish reports time since start was called.
        watch = new StopWatch();
        watch.start();
    }

    @Override
    public String toString() {
        return buf.toString();
    }

    /**
     * Prints and logs an output message to the system console.
     * 
     * @param message
     *            the message to print
     */
    public static void write(String message) {
        write(null, message);
    }

    /**
     * Prints and logs an output message to the system console.
     * 
     * @param prefix
     *            the message prefix
     * @param message
     *            the message to print
     */
    public static void write(String prefix, String message) {
        ConsoleMessage msg = new ConsoleMessage(prefix, message);
        System.out.println(msg.toString());
        messageLog.add(msg.toString());
    }

    /**
     * Prints an output message to the system console.
     * <p>
     * The console message is associated with a {@link StopWatch} and will be completed and logged via
     * {@link #finish(String)}.
     * 
     * @param prefix
     *            the message prefix
     * @param message
     *            the message to print
     */
    public static ConsoleMessage start(String prefix, String message) {
        ConsoleMessage msg = new ConsoleMessage(prefix, message);
        // No newline, so finish can append the result on the same console line.
        System.out.print(msg.toString());
        return msg;
    }

    /**
     * Finishes a console message and stops the message's timer.
     * 
     * @param aResult
     *            result type
     */
    public void finish(String aResult) {
        StringBuffer remainder = new StringBuffer();
        watch.stop();
        // Pads with spaces to column 100, e.g. a 30-char message gets 70 spaces before the result.
        for (int i = buf.length(); i < CONSOLE_LENGTH; i++) {
            remainder.append(' ');
        }
        remainder.append(aResult);
        // Elapsed time as hours:minutes:seconds; sub-second work shows 00:00:00.
        remainder.append(" [" + DurationFormatUtils.formatDuration(watch.getTime(), "HH:mm:ss") + "]");

        System.out.println(remainder.toString());
        messageLog.add(buf.toString() + remainder.toString());
    }

    /**
     * Gets the list of all messages.
     * 
     * @return the list of all messages
     */
    public static List<String> getMessageLog() {
        // Returns a copy so callers cannot change the shared log.
        return new ArrayList<String>(messageLog);
    }
}
