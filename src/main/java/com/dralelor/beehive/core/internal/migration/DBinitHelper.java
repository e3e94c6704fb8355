package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.dbinit.capi.Preparable;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

/**
 * Helper for executing expressions in a db_init specification.
 *
 */
public class DBinitHelper extends MigrationHelper
{
    /**
     * Execute a preparer.
     * 
     * @param className
     *            the class name of the preparer implementation
     * @param params
     *            the list of parameters
     * @return if {true} if success {false} otherwise
     */
    public boolean executePreparer(String className, String[] params)
    {
        boolean result = false;

        Preparable prep = instantiatePreparable(className);
        if (prep == null)
        {
            error("Invalid preparer class: " + className);
            return false;
        }

        // Fetched before the try so the catch can roll back the same transaction.
        Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();

        try
        {
            if (params != null)
            {
                prep.setParameters(params);
            }

            // A failed parameter check prints a FAIL line but skips the preparer and its
            // transaction.
            if (!prep.checkParameters())
            {
                ConsoleMessage console = ConsoleMessage.start(" > ", prep.getClass().getName());
                console.finish("FAIL [Init]");
                return false;
            }

            debug("Executing preparer '" + prep.getDisplayName() + "'");

            ConsoleMessage console = ConsoleMessage.start(" > ", prep.getDisplayName());

            // Only preparers that ask for an implicit transaction get begin, commit and rollback
            // here; others manage their own.
            if (prep.useImplicitTransaction())
            {
                tx.begin();
            }

            result = prep.prepare(null);

            if (result)
            {
                if (prep.useImplicitTransaction())
                {
                    tx.commit();
                }
            }
            else
            {
                if (prep.useImplicitTransaction())
                {
                    tx.rollback();
                }
            }

            console.finish(result ? "OK" : "FAIL");
        }
        catch (Throwable thr)
        {
            // A thrown error leaves result false, and the console line started above is never
            // finished.
            exception(thr);
            try
            {
                if (prep.useImplicitTransaction())
                {
                    tx.rollback();
                }
            }
            catch (Throwable e)
            {
                exception(e);
            }
        }
        return result;
    }

    /**
     * Inner method that instantiates a preparable from its class name.
     * 
     * @param aClassName
     *            the name of the preparable implementation class
     * @return the preparable instance, or null if it could not be instantiated
     */
    private Preparable instantiatePreparable(String aClassName)
    {
        Preparable preparable = null;

        try
        {
            // Needs a public no-argument constructor; any failure listed below is logged and turns
            // into null.
            preparable = (Preparable) Class.forName(aClassName).newInstance();
        }
        catch (ClassNotFoundException cnfex)
        {
            exception(cnfex);
        }
        catch (ClassCastException ccex)
        {
            exception(ccex);
        }
        catch (InstantiationException iex)
        {
            exception(iex);
        }
        catch (IllegalAccessException iaex)
        {
            exception(iaex);
        }

        return preparable;
    }
}
