package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * The value side of a comparison.
 * <pre>
 * nodeChoice -> [ &lt;MINUS&gt; ] NumberLiteral()
 *             | StringLiteral()
 *             | BooleanLiteral()
 *             | DateLiteral()
 *             | Parameter()
 *             | NullLiteral()
 * </pre>
 */
public class RelationalValue implements Node
{
    private static final long serialVersionUID = 1L;

    /**
     * Choice 0 is a sequence of optional minus sign and number; 1 to 5 the other values.
     */
    public NodeChoice nodeChoice;

    /**
     * Creates the node from its parsed children, in grammar order.
     */
    public RelationalValue(NodeChoice n0)
    {
        // Only numbers take a sign: for 5 the optional minus in choice 0 is empty, for -5 it holds
        // the token. Choices 3, 4 and 5 are date, parameter and NULL, so reordering the grammar
        // shifts them.
        nodeChoice = n0;
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v)
    {
        v.visit(this);
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public <R, A> R accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJVisitor<R, A> v, A argu)
    {
        return v.visit(this, argu);
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public <R> R accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJNoArguVisitor<R> v)
    {
        return v.visit(this);
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public <A> void accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJVoidVisitor<A> v, A argu)
    {
        v.visit(this, argu);
    }
}
