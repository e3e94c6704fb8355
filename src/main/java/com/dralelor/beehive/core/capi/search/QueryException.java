/*
 * Checked exception for a failed query, with an optional message that describes the failure.
 */
package com.dralelor.beehive.core.capi.search;

public class QueryException extends Exception {

    private static final long serialVersionUID = 6438067543L;

    public QueryException() {
        super();
    }

    public QueryException(String msg) {
        super(msg);
    }
}
