package com.dralelor.beehive.core.capi.pipeline;

/**
 *
 * Pipelets declare in which transaction mode they run in. The current modes
 * are plain integer constants.
 *
 */
public abstract class PipeletTransactionModes
{
    /** Mark a pipelet as transaction required (must always run in transaction context */
    public static final int TRANSACTION_REQUIRED = 0;

    /** Mark a pipelet as transaction supported (can run both within a transaction or no transaction) */
    public static final int TRANSACTION_SUPPORTED = 1;
}
