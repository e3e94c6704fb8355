package com.dralelor.beehive.core.internal.pipeline;

/**
 * Mode constants index TRANSACTION_MODES, so "savepoint" sits at TRANSACTION_SAVE (4); reordering
 * either side breaks lookups and toString.
 */
public abstract class TransactionFlags {

    // transaction modes
    public static final int TRANSACTION_NONE = 0;
    public static final int TRANSACTION_BEGIN = 1;
    public static final int TRANSACTION_COMMIT = 2;
    public static final int TRANSACTION_ROLLBACK = 3;
    public static final int TRANSACTION_SAVE = 4;
    
    // strings used to encode the supported transaction properties
    public static final String[] TRANSACTION_MODES = { "none", "begin", "commit", "rollback", "savepoint" };

    // strings used to encode the supported pipelet transaction flags
    public static final String[] TRANSACTION_FLAGS = { "required", "supported" };
    

}
