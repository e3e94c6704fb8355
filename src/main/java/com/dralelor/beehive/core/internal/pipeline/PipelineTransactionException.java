/*
 * Builds the message for a failed commit or rollback of a pipeline transaction, picking the text
 * from the mode given at construction and quoting the request's initial nesting level.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;

/**
 * This exception represents an error during commit or rollback of a pipeline transaction.
 */
public class PipelineTransactionException extends PipelineExecutionException {

    private static final long serialVersionUID = -233139706283223015L;

    // modes
    static final int COMMIT = 0;
    static final int ROLLBACK = 2;
    private int txMode = COMMIT;
    private final int initialNestingCount;

    /**
     * Package-private, so only code in this package can create the exception.
     */
    PipelineTransactionException(int mode, int initialNestingCount) {
        this.txMode = mode;
        this.initialNestingCount = initialNestingCount;
    }
    
    @Override
	public String getMessage() {
    	// Only ROLLBACK selects the rollback text; any other mode, such as 1, yields the commit
    	// text.
    	if (txMode == ROLLBACK){
    		return "Rollback error: Cannot rollback because the transaction nesting level reached the request's initial nesting level of " + initialNestingCount;
    	}else {
    		return "Commit error: Cannot commit because the transaction nesting level reached the request's initial nesting level of " + initialNestingCount;
    	}
    }

}
