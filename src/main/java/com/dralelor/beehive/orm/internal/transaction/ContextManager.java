package com.dralelor.beehive.orm.internal.transaction;

import org.apache.log4j.Logger;

import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;

/**
 * Binds ORM contexts to threads. {@link #enter()} and {@link #exit()} nest; the last exit closes
 * the context. Work done without an entered context gets an implicit one, which a later enter and
 * exit pair closes.
 */
public class ContextManager
{
    private static final Logger LOG = Logger.getLogger(ContextManager.class);

    private final ORMEngineImpl engine;
    /**
     * Each thread sees only its own context; no context is ever handed between threads.
     */
    private final ThreadLocal<ORMContextImpl> current = new ThreadLocal<ORMContextImpl>();

    /**
     * Creates the manager.
     *
     * @param engine the engine
     */
    public ContextManager(ORMEngineImpl engine)
    {
        this.engine = engine;
    }

    /**
     * Enters the context of the current thread, creating it when there is none.
     */
    public void enter()
    {
        ORMContextImpl ctx = getOrCreateContext();
        // An implicit context starts at depth 0, so the first enter makes it 1 and its matching
        // exit closes it.
        ctx.setDepth(ctx.getDepth() + 1);
    }

    /**
     * Exits the context of the current thread; the last exit closes it.
     */
    public void exit()
    {
        ORMContextImpl ctx = current.get();
        if (ctx == null)
        {
            // An unmatched exit only logs and never throws.
            LOG.warn("ORM context exit without a context");
            return;
        }
        int depth = ctx.getDepth() - 1;
        ctx.setDepth(depth);
        // Below zero also closes: an implicit context exited without an enter goes from 0 to -1
        // and is closed.
        if (depth <= 0)
        {
            // Removed before close, so the thread holds no context even when close throws.
            current.remove();
            ctx.close();
        }
    }

    /**
     * @return the context of the current thread, or null
     */
    public ORMContextImpl getCurrentContext()
    {
        return current.get();
    }

    /**
     * @return the context of the current thread, created when there is none
     */
    public ORMContextImpl getOrCreateContext()
    {
        ORMContextImpl ctx = current.get();
        if (ctx == null)
        {
            // Depth stays 0 here; only enter and exit change it.
            ctx = new ORMContextImpl(engine);
            current.set(ctx);
        }
        return ctx;
    }
}
