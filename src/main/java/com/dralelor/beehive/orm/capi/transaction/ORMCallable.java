package com.dralelor.beehive.orm.capi.transaction;

import java.util.concurrent.Callable;

/**
 * A callable whose work runs inside an ORM context of its thread.
 *
 * @param <T> the result type
 */
public abstract class ORMCallable<T> implements Callable<T>
{
    /**
     * The work, run inside an ORM context.
     *
     * @return the result
     * @throws Exception on failure
     */
    public abstract T ormCall() throws Exception;

    /**
     * Enters a context, runs {@link #ormCall()} and exits the context.
     */
    @Override
    public T call() throws Exception
    {
        // Wraps ormCall so that it goes through the same enter/exit handling as any other
        // callable.
        return call(new Callable<T>()
        {
            @Override
            public T call() throws Exception
            {
                return ormCall();
            }
        });
    }

    /**
     * Runs a callable inside an ORM context.
     *
     * @param callable the callable
     * @param <V> the result type
     * @return the result
     * @throws Exception what the callable throws
     */
    public static <V> V call(Callable<V> callable) throws Exception
    {
        // enter is called before the try, so if entering fails, exit is not called and enter and
        // exit stay paired.
        ORMRunnable.enter();
        try
        {
            return callable.call();
        }
        finally
        {
            // exit also runs when the callable throws, so every successful enter is matched on
            // this thread.
            ORMRunnable.exit();
        }
    }
}
