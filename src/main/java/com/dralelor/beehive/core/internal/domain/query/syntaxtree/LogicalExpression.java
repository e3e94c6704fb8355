package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * Operands joined by OR and AND, combined left to right.
 * <pre>
 * unaryLogicalExpression -> UnaryLogicalExpression()
 * nodeListOptional       -> ( &lt;LOGICAL_OR&gt; UnaryLogicalExpression() | &lt;LOGICAL_AND&gt; UnaryLogicalExpression() )*
 * </pre>
 */
public class LogicalExpression implements Node
{
    private static final long serialVersionUID = 1L;

    /**
     * The first operand.
     */
    public UnaryLogicalExpression unaryLogicalExpression;

    /**
     * Further operands: each a choice (0 = OR, 1 = AND) of a sequence of operator token and operand.
     */
    public NodeListOptional nodeListOptional;

    /**
     * Creates the node from its parsed children, in grammar order.
     */
    public LogicalExpression(UnaryLogicalExpression n0, NodeListOptional n1)
    {
        unaryLogicalExpression = n0;
        // Each element is a NodeChoice whose which field tells the two operators apart: 0 for OR,
        // 1 for AND. Terms combine left to right with no precedence, so "a OR b AND c" reads as
        // "(a OR b) AND c". An empty list means the expression is just the first operand.
        nodeListOptional = n1;
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v)
    {
        // The static type of this selects the LogicalExpression overload.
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
