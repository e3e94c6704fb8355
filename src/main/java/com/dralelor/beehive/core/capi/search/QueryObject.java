package com.dralelor.beehive.core.capi.search;

import java.io.Serializable;

public class QueryObject implements Serializable {

    private static final long serialVersionUID = -2140908080751759469L;

    /*
     * stores the name of the queried object.
     */
    private String objectName = null;
    /*
     * stores the expression part for this search criterion.
     */
    private Expression expression = null;

    /**
     * Creates a query object with no condition; one can be added later through setExpression.
     */
    public QueryObject(String inObjectName) {
        this(inObjectName, null);
    }

    public QueryObject(String inObjectName, Expression inExpression) {
        // The name is stored lower-cased, so lookups by name are case-insensitive. A null name
        // stays null.
        if (inObjectName != null) {
            objectName = inObjectName.toLowerCase();
        }
        expression = inExpression;
    }

    /**
     * Returns the name of the queried object.
     * 
     * @return The object name.
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * Sets the expression for conditions on this query object.
     * 
     * @param inExpression
     *            the new expression for conditions on this query object.
     */
    public void setExpression(Expression inExpression) {
        expression = inExpression;
    }

    /**
     * Returns the expression for this query object.
     * 
     * @return The expression.
     */
    public Expression getExpression() {
        return expression;
    }

}
