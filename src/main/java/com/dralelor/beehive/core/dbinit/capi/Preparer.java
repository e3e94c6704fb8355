package com.dralelor.beehive.core.dbinit.capi;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

/**
 * Base class of the preparers: it keeps the parameters, names the preparer by
 * its class and runs it in the transaction the runner begins. Subclasses implement
 * {@link #prepare()} and, if they take parameters, {@link #checkParameters()}.
 */
public abstract class Preparer implements Preparable
{
    /**
     * Empty until parameters are set, so a preparer given none sees zero, never null.
     */
    private String[] parameters = new String[0];

    /**
     * @see Preparable#setParameters(String[])
     */
    @Override
    public void setParameters( String[] params )
    {
        // Null becomes an empty array, and the copy keeps later changes to the caller's array away
        // from the preparer.
        this.parameters = params == null ? new String[0] : params.clone();
    }

    /**
     * @return the number of parameters given to the preparer
     */
    protected int getNumberOfParameters()
    {
        return parameters.length;
    }

    /**
     * @param index the index of a parameter, from 0
     * @return the parameter at that index
     * @throws ArrayIndexOutOfBoundsException if there is no parameter at that index
     */
    protected String getParameter( int index )
    {
        return parameters[index];
    }

    /**
     * Accepts any parameters; preparers that need parameters override this to check them.
     *
     * @see Preparable#checkParameters()
     */
    @Override
    public boolean checkParameters()
    {
        return true;
    }

    /**
     * @return the simple name of the preparer's class
     * @see Preparable#getDisplayName()
     */
    @Override
    public String getDisplayName()
    {
        return getClass().getSimpleName();
    }

    /**
     * Runs {@link #prepare()}; the preparers report through the log, not to the interactor.
     *
     * @see Preparable#prepare(DBInitInteractor)
     */
    @Override
    public boolean prepare( DBInitInteractor anInteractor )
    {
        // The interactor is ignored here, so null is accepted.
        return prepare();
    }

    /**
     * Preparers run in the transaction the runner begins and commits.
     *
     * @see Preparable#useImplicitTransaction()
     */
    @Override
    public boolean useImplicitTransaction()
    {
        return true;
    }

    /**
     * Commits the work done so far in the current transaction and begins the transaction again,
     * so that a later failure does not undo it.
     */
    protected void storeTransaction()
    {
        Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        tx.commit();
        // Begins again on the same transaction object, so the runner's later commit or rollback
        // still finds one open; a rollback then undoes only work after this call.
        tx.begin();
    }
}
