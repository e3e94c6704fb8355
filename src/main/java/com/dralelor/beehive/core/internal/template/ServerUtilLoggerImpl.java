/*
 * Routes UtilLogger calls to the core Logger under the "core" category, with errors at ERROR scope
 * and debug messages at DEBUG scope, all using the same message key.
 */
package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

public class ServerUtilLoggerImpl implements UtilLogger
{
    @Override
    public void logError(String msg)
    {
        Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", msg);
    }

    @Override
    public void logError(Throwable t)
    {
        Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", t);
    }

    @Override
    public void logDebug(String msg)
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", msg);
    }

	
}
