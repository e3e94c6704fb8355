package com.dralelor.kernel.logging;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Collects the fatal log messages until someone takes them, for example to mail them to the
 * administrators. It is a log4j appender with the threshold FATAL; {@link Log4jConfiguration} adds
 * the one instance to the root logger. At most {@value #MAX_MESSAGES} messages are kept between two
 * takes; later ones are counted only.
 */
public class FatalLogStore extends AppenderSkeleton
{
    /** Messages kept between two takes. */
    static final int MAX_MESSAGES = 100;

    /**
     * A logger made through the public constructor has its own buffer and count, separate from
     * this one.
     */
    private static final FatalLogStore INSTANCE = new FatalLogStore();

    private StringBuilder messages = new StringBuilder();
    private int count;

    /**
     * Use {@link #getInstance()}; the constructor is there for log4j.
     */
    public FatalLogStore()
    {
        setLayout(new PatternLayout("[%d{yyyy-MM-dd HH:mm:ss.SSS z}] %-5p [%c] %m%n"));
        setThreshold(Level.FATAL);
        setName("fatal");
    }

    /**
     * @return the store of the server
     */
    public static FatalLogStore getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected synchronized void append(LoggingEvent event)
    {
        // Counted before the limit check so that getFatalLogs can report how many were dropped.
        // For example, 130 events keep 100 messages plus "30 more …".
        this.count++;
        if (this.count > MAX_MESSAGES)
        {
            return;
        }
        this.messages.append(getLayout().format(event));
        // PatternLayout leaves out the throwable, so the stack trace lines are added here, one per
        // line.
        String[] stack = event.getThrowableStrRep();
        if (stack != null)
        {
            for (String line : stack)
            {
                this.messages.append(line).append(Layout.LINE_SEP);
            }
        }
    }

    /**
     * Takes the collected messages: the store is empty afterwards.
     *
     * @return the fatal messages logged since the last take, or null if there were none
     */
    public synchronized String getFatalLogs()
    {
        if (this.count == 0)
        {
            return null;
        }
        if (this.count > MAX_MESSAGES)
        {
            this.messages.append(this.count - MAX_MESSAGES).append(" more fatal messages were not kept.").append(Layout.LINE_SEP);
        }
        String result = this.messages.toString();
        // A new builder, rather than an emptied one, lets the memory of a large take be released.
        this.messages = new StringBuilder();
        this.count = 0;
        return result;
    }

    /**
     * Drops the collected messages.
     */
    @Override
    public synchronized void close()
    {
        // Unlike getFatalLogs, nothing is returned: the messages are lost.
        this.messages = new StringBuilder();
        this.count = 0;
    }

    /**
     * @return true: the store formats the messages with its layout
     */
    @Override
    public boolean requiresLayout()
    {
        return true;
    }
}
