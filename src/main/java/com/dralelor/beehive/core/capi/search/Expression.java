package com.dralelor.beehive.core.capi.search;

import java.io.Serializable;

/**
 * A node of the condition tree of a query: a condition on an attribute or an {@link Operator}
 * joining other expressions. The factory methods build operators; a null operand stands for "no
 * condition", so joining it with an expression gives that expression unchanged.
 */
public abstract class Expression implements Serializable
{
    /**
     * Serialized query trees depend on this value; changing it makes earlier serialized forms
     * unreadable.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * @param left the left operand, may be null
     * @param right the right operand, may be null
     * @return the conjunction of the operands, or the one operand that is not null (null if both
     *         are null)
     */
    public static Expression AND( Expression left, Expression right )
    {
        return join( Operator.AND, left, right );
    }

    /**
     * @param left the left operand, may be null
     * @param right the right operand, may be null
     * @return the disjunction of the operands, or the one operand that is not null (null if both
     *         are null)
     */
    public static Expression OR( Expression left, Expression right )
    {
        return join( Operator.OR, left, right );
    }

    /**
     * @param expression the operand, may be null
     * @return the negation of the operand, or null for null
     */
    public static Expression NOT( Expression expression )
    {
        return expression == null ? null : new Operator( Operator.NOT, expression );
    }

    private static Expression join( int operation, Expression left, Expression right )
    {
        // Left is tested first, so AND(null, null) and OR(null, null) return null.
        if( left == null )
        {
            return right;
        }
        if( right == null )
        {
            return left;
        }
        // A new node is made only when both operands are present; otherwise the present operand
        // itself is returned.
        return new Operator( operation, left, right );
    }
}
