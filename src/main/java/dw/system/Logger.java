package dw.system;

/**
 * Gives scripts their loggers.
 */
public final class Logger
{
    /**
     * The log4j category of script logs; categories of named loggers are below it.
     */
    public static final String CATEGORY = "custom";

    private Logger()
    {
    }

    /**
     * @return the root logger of scripts
     */
    public static Log getRootLogger()
    {
        return new Log(org.apache.log4j.Logger.getLogger(CATEGORY));
    }

    /**
     * @param category the category, appended to the script log category
     * @return the logger of that category
     */
    public static Log getLogger(String category)
    {
        return new Log(org.apache.log4j.Logger.getLogger(CATEGORY + "." + category));
    }
}
