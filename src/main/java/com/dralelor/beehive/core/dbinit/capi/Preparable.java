package com.dralelor.beehive.core.dbinit.capi;

/**
 * A step of the database initialization or migration that fills or changes data (a preparer).
 * The runner creates it by its class name, hands it the parameters given after that name, checks
 * them and runs it, in a transaction of its own if the preparer asks for one.
 */
public interface Preparable
{
    /**
     * @param params the parameters of the preparer, in the order they were given
     */
    public void setParameters( String[] params );

    /**
     * @return true if the parameters are complete and valid
     */
    public boolean checkParameters();

    /**
     * @return the name of the preparer shown in the progress output
     */
    public String getDisplayName();

    /**
     * Runs the preparer, reporting to an interactor.
     *
     * @param anInteractor the interactor to report to, may be null
     * @return true if the preparer succeeded
     */
    public boolean prepare( DBInitInteractor anInteractor );

    /**
     * Runs the preparer.
     *
     * @return true if the preparer succeeded
     */
    public boolean prepare();

    /**
     * @return true if the runner shall begin a transaction before the preparer runs and commit it
     *         when it succeeds (or roll it back when it fails); false if the preparer handles
     *         transactions itself
     */
    public boolean useImplicitTransaction();
}
