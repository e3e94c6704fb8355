/*
 * Checks that AND, OR and NOT build operator nodes holding their operands as given, and that a
 * null operand drops out, so conditions can be joined starting from null.
 */
package com.dralelor.beehive.core.capi.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Building query condition trees; a missing operand means "no condition", as the search pipelets
 * rely on when they join conditions starting from null.
 */
public class ExpressionTest
{
    /**
     * Two distinct empty expressions serve as operands; assertSame checks that the very same
     * objects end up in the tree.
     */
    private static final Expression A = new Expression()
    {
        private static final long serialVersionUID = 1L;
    };

    private static final Expression B = new Expression()
    {
        private static final long serialVersionUID = 1L;
    };

    @Test
    public void operatorsJoinTheirOperands()
    {
        Operator and = (Operator)Expression.AND(A, B);
        assertEquals(Operator.AND, and.getOperation());
        assertSame(A, and.getLeftOperand());
        assertSame(B, and.getRightOperand());

        // NOT is unary: its operand is the left one and the right stays null.
        Operator not = (Operator)Expression.NOT(Expression.OR(A, B));
        assertEquals(Operator.NOT, not.getOperation());
        assertEquals(Operator.OR, ((Operator)not.getLeftOperand()).getOperation());
        assertNull(not.getRightOperand());
    }

    @Test
    public void aMissingOperandLeavesTheOtherUnchanged()
    {
        // With one operand null, AND and OR return the other operand itself, not a new operator.
        assertSame(B, Expression.AND(null, B));
        assertSame(A, Expression.OR(A, null));
        // Null in, null out: with no operands there is no condition at all.
        assertNull(Expression.AND(null, null));
        assertNull(Expression.NOT(null));
    }
}
