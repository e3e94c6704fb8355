package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

/**
 * Implementation of the {@link com.dralelor.beehive.core.capi.sourcecode.SourceCodeTracker} interface that logs any analysis messages.
 */
public class LoggingTracker extends SimpleTracker
{
    /**
     * Default LogScope.
     */
    private static final LogScope DEFAULT_LOG_SCOPE = LogScope.DEBUG;

    /**
     * Default log category string.
     */
    private static final String LOG_CATEGORY = "sourcecode";

    /**
     * Starts at DEBUG until setLogScopeName is called.
     */
    private LogScope logScope = DEFAULT_LOG_SCOPE;

    /**
     * Set the logging scope. Must match the string representation
     * used by {@link LogScope}.
     *
     * @param logScopeName The name of the log scope.
     */
    public void setLogScopeName(String logScopeName)
    {
        // A fresh LogScope is built from the name on each call. Whether an unknown name is
        // rejected depends on LogScope.
        this.logScope = new LogScope(logScopeName);
    }

    /**
     * Log the source code message.
     *
     * @param message The formatted source code tracking message.
     */
	@Override
	protected void output(String message)
	{
        // This tracker is passed as the logging source, and every message goes to the "sourcecode"
        // category.
        Logger.log(this.logScope, LOG_CATEGORY, this, message);
	}
}
