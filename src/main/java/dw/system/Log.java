package dw.system;

import com.dralelor.core.script.capi.adapter.API;

import java.text.MessageFormat;

import org.apache.log4j.Level;

/**
 * A logger for scripts. Messages take arguments either as "{0}" placeholders (message format) or
 * as "{}" placeholders filled in order.
 */
public class Log extends API
{
    /**
     * One instance serves every thread. LogNDC holds no state, and log4j keeps the context per
     * thread.
     */
    private static final LogNDC NDC = new LogNDC();

    private final org.apache.log4j.Logger logger;

    /**
     * @param logger the log4j logger written to
     */
    public Log(org.apache.log4j.Logger logger)
    {
        this.logger = logger;
    }

    /**
     * @return the nested diagnostic context of the current thread
     */
    public static LogNDC getNDC()
    {
        return NDC;
    }

    /**
     * Logs a debug message.
     *
     * @param msg the message
     * @param args the message arguments
     */
    public void debug(String msg, Object... args)
    {
        log(Level.DEBUG, msg, args);
    }

    /**
     * Logs an info message.
     *
     * @param msg the message
     * @param args the message arguments
     */
    public void info(String msg, Object... args)
    {
        log(Level.INFO, msg, args);
    }

    /**
     * Logs a warning.
     *
     * @param msg the message
     * @param args the message arguments
     */
    public void warn(String msg, Object... args)
    {
        log(Level.WARN, msg, args);
    }

    /**
     * Logs an error.
     *
     * @param msg the message
     * @param args the message arguments
     */
    public void error(String msg, Object... args)
    {
        log(Level.ERROR, msg, args);
    }

    /**
     * @return whether debug messages are written
     */
    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }

    private void log(Level level, String msg, Object[] args)
    {
        // The level is checked first so that disabled messages are never formatted.
        if (!logger.isEnabledFor(level))
        {
            return;
        }
        String text = msg;
        // Without arguments, or with a null message, the text is logged unchanged.
        if (args != null && args.length > 0 && msg != null)
        {
            // A single "{}" anywhere selects positional fill, and any "{0}" in that message stays
            // literal.
            if (msg.contains("{}"))
            {
                StringBuilder sb = new StringBuilder();
                int pos = 0;
                for (Object arg : args)
                {
                    // Surplus arguments are dropped and surplus "{}" stay literal. For example, "a
                    // {} b {}" with (1) gives "a 1 b {}".
                    int at = msg.indexOf("{}", pos);
                    if (at < 0)
                    {
                        break;
                    }
                    sb.append(msg, pos, at).append(arg);
                    pos = at + 2;
                }
                text = sb.append(msg.substring(pos)).toString();
            }
            else
            {
                // MessageFormat treats single quotes as escapes: "it's {0}" comes out as "its {0}"
                // with no argument filled in.
                text = MessageFormat.format(msg, args);
            }
        }
        logger.log(level, text);
    }
}
