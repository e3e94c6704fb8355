package com.dralelor.kernel.logging;

import com.dralelor.core.activity.Activity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Keeps the latest log lines of each session in memory, so that a session can read the log of its
 * own requests (the log console, error pages). A line belongs to the session and request group of
 * the activity it was logged in; lines logged outside a session's activity are not kept.
 * <p>
 * It is a log4j appender; {@link Log4jConfiguration} adds the one instance to the root logger.
 * Each line gets an index that grows over all sessions, so that a reader can ask for the lines
 * after the last one it has seen.
 */
public class MemoryLogStore extends AppenderSkeleton
{
    /** Lines kept per session. */
    static final int MAX_LINES_PER_SESSION = 500;

    /** Sessions kept; the one that logged least recently is dropped first. */
    static final int MAX_SESSIONS = 200;

    private static final MemoryLogStore INSTANCE = new MemoryLogStore();

    private static final class Line
    {
        final String groupId;
        final String text;

        Line(String groupId, String text)
        {
            this.groupId = groupId;
            this.text = text;
        }
    }

    /**
     * The map is in access order, so get moves a session to the end. This happens both here when
     * appending and in the readers. When a new session would be number 201, the least recently
     * used one is dropped with all its lines.
     */
    private final Map<String, TreeMap<Long, Line>> sessions = new LinkedHashMap<String, TreeMap<Long, Line>>(16, 0.75f, true)
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, TreeMap<Long, Line>> eldest)
        {
            return size() > MAX_SESSIONS;
        }
    };

    /**
     * The index is shared by all sessions and guarded by the sessions lock. Within one session the
     * indices grow but have gaps. It starts at 1, so a reader's lastIndex of 0 means "none seen".
     */
    private long nextIndex = 1;

    /**
     * Use {@link #getInstance()}; the constructor is there for log4j.
     */
    public MemoryLogStore()
    {
        setLayout(new PatternLayout("[%d{yyyy-MM-dd HH:mm:ss.SSS}] %-5p [%c] %m%n"));
        setName("memory");
    }

    /**
     * @return the store of the server
     */
    public static MemoryLogStore getInstance()
    {
        return INSTANCE;
    }

    /**
     * Keeps the event as a line of the current activity's session.
     */
    @Override
    protected void append(LoggingEvent event)
    {
        Activity activity = Activity.current();
        // Events without an activity or session are dropped, for example those from background
        // threads.
        if (activity == null || activity.getSessionId() == null)
        {
            return;
        }
        // Formatting happens before taking the lock, so the lock is held only for the map update.
        StringBuilder text = new StringBuilder(getLayout().format(event));
        String[] stack = event.getThrowableStrRep();
        // PatternLayout ignores throwables, so the stack trace is appended here. A layout that
        // prints throwables itself skips this, which avoids a doubled trace.
        if (stack != null && getLayout().ignoresThrowable())
        {
            for (String line : stack)
            {
                text.append(line).append(Layout.LINE_SEP);
            }
        }
        synchronized (this.sessions)
        {
            TreeMap<Long, Line> lines = this.sessions.get(activity.getSessionId());
            if (lines == null)
            {
                lines = new TreeMap<Long, Line>();
                this.sessions.put(activity.getSessionId(), lines);
            }
            lines.put(this.nextIndex++, new Line(activity.getGroupId(), text.toString()));
            // The lowest indices go first, so a busy session keeps its latest 500 lines.
            while (lines.size() > MAX_LINES_PER_SESSION)
            {
                lines.pollFirstEntry();
            }
        }
    }

    /**
     * @param sessionID the session
     * @param requestID the request group (the simple request ID)
     * @return the kept lines the session logged in that request, in order; "" if there are none
     */
    public String getMessages(String sessionID, String requestID)
    {
        StringBuilder result = new StringBuilder();
        synchronized (this.sessions)
        {
            TreeMap<Long, Line> lines = this.sessions.get(sessionID);
            if (lines != null)
            {
                for (Line line : lines.values())
                {
                    // A null requestID matches no line, so the result is "".
                    if (requestID != null && requestID.equals(line.groupId))
                    {
                        result.append(line.text);
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * @param sessionID the session
     * @param lastIndex the index of the last line the reader has seen, 0 for none
     * @return the kept lines of the session after that index, by index
     */
    public SortedMap<Long, String> getMessages(String sessionID, long lastIndex)
    {
        SortedMap<Long, String> result = new TreeMap<Long, String>();
        synchronized (this.sessions)
        {
            TreeMap<Long, Line> lines = this.sessions.get(sessionID);
            if (lines != null)
            {
                // The tail map excludes lastIndex itself. Lines already dropped by the 500-line
                // cap are simply absent.
                for (Map.Entry<Long, Line> entry : lines.tailMap(lastIndex, false).entrySet())
                {
                    result.put(entry.getKey(), entry.getValue().text);
                }
            }
        }
        // The result is a copy, so callers can iterate it without the lock.
        return Collections.unmodifiableSortedMap(result);
    }

    /**
     * Forgets all kept lines.
     */
    @Override
    public void close()
    {
        synchronized (this.sessions)
        {
            this.sessions.clear();
        }
    }

    /**
     * @return true: the store formats the lines with its layout
     */
    @Override
    public boolean requiresLayout()
    {
        return true;
    }
}
