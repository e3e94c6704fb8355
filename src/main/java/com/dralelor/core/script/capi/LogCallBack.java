package com.dralelor.core.script.capi;

/**
 * Receives the log messages of scripts run in an environment.
 */
public interface LogCallBack
{
    /**
     * @param msg a debug message
     */
    public void debug(String msg);

    /**
     * @param msg an info message
     */
    public void info(String msg);

    /**
     * @param msg a warning
     */
    public void warn(String msg);

    /**
     * @param msg an error message
     */
    public void error(String msg);

    /**
     * @return whether debug messages are written
     */
    public boolean isDebugEnabled();

    /**
     * @return whether info messages are written
     */
    public boolean isInfoEnabled();

    /**
     * @return whether warnings are written
     */
    public boolean isWarnEnabled();

    /**
     * @return whether error messages are written
     */
    public boolean isErrorEnabled();
}
