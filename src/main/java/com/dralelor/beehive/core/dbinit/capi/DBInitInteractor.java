package com.dralelor.beehive.core.dbinit.capi;

/**
 * Receives the progress and the errors of a database initialization, for example to show them in
 * a user interface. {@link DBInit} reports to it when one is set, and preparers get it through
 * {@link Preparable#prepare(DBInitInteractor)}.
 */
public interface DBInitInteractor
{
    /**
     * Reports an error that stops the initialization or a part of it.
     *
     * @param message the description of the error, may be null
     * @param cause the exception behind the error, may be null
     */
    public void onDBInitSystemError( String message, Throwable cause );

    /**
     * @param count the number of cartridges to be initialized
     */
    public void setCartridgesTotalCount( int count );

    /**
     * @param count the number of preparers of the cartridge being initialized
     */
    public void setPreparerTotalCount( int count );

    /**
     * @param text the name of the cartridge being initialized
     */
    public void setCartridgeLabelText( String text );
}
