package com.dralelor.beehive.core.internal.common;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

/**
 * Base class of the core managers (pipeline, template, event and server registration managers).
 * A manager overrides the hooks of the life cycle phases it takes part in; a phase it does not
 * override is only logged.
 */
public class CoreManagerImpl extends ManagerImpl implements CoreManager
{
    /**
     * @see CoreManager#onStartupHook()
     */
    @Override
    public void onStartupHook() throws LifecycleListenerException
    {
        // The default hooks only log at DEBUG, so a subclass overrides just the phases it needs.
        // An override that does not call super produces no log line.
        logPhase("onStartupHook");
    }

    /**
     * @see CoreManager#onReadyHook()
     */
    @Override
    public void onReadyHook() throws LifecycleListenerException
    {
        logPhase("onReadyHook");
    }

    /**
     * @see CoreManager#onShutdownHook()
     */
    @Override
    public void onShutdownHook() throws LifecycleListenerException
    {
        logPhase("onShutdownHook");
    }

    /**
     * Logs that this manager passed the given life cycle phase.
     *
     * @param phase the name of the hook
     */
    protected void logPhase(String phase)
    {
        // The message names the concrete subclass. For example, a subclass FooMgr logs "FooMgr
        // onReadyHook done.".
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", getClass().getSimpleName() + " " + phase + " done.");
    }
}
