/*
 * Checked exception for a malformed query; it does not extend QueryException, so each must be
 * caught on its own.
 */
package com.dralelor.beehive.core.capi.search;

public class QueryFormatException extends Exception {

    private static final long serialVersionUID = 1946412097L;

    public QueryFormatException() {
        super();
    }

    public QueryFormatException(String reason) {
        super(reason);
    }

}
