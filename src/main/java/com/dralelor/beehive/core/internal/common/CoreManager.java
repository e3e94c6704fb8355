package com.dralelor.beehive.core.internal.common;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;

/**
 * A manager of the server core that takes part in the server's life cycle: the server environment
 * calls its hooks when the server starts, when it is ready to serve requests and when it shuts down.
 */
public interface CoreManager extends Manager
{
    /**
     * Called while the server starts, after the kernel services are up.
     *
     * @throws LifecycleListenerException if the manager cannot start
     */
    public void onStartupHook() throws LifecycleListenerException;

    /**
     * Called when the server is started and about to serve requests.
     *
     * @throws LifecycleListenerException if the manager cannot get ready
     */
    public void onReadyHook() throws LifecycleListenerException;

    /**
     * Called when the server shuts down.
     *
     * @throws LifecycleListenerException if the manager cannot shut down cleanly
     */
    public void onShutdownHook() throws LifecycleListenerException;
}
