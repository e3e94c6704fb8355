package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * An attribute compared with a value.
 * <pre>
 * identifier -> Identifier()
 * nodeChoice -> ( &lt;LOGICAL_EQUALS&gt; | &lt;LOGICAL_NOT_EQUALS&gt; | &lt;LOGICAL_LT&gt; | &lt;LOGICAL_GT&gt;
 *               | &lt;LOGICAL_LE&gt; | &lt;LOGICAL_GE&gt; | &lt;LOGICAL_LIKE&gt; | &lt;LOGICAL_ILIKE&gt; ) RelationalValue()
 * </pre>
 */
public class RelationalExpression implements Node
{
    private static final long serialVersionUID = 1L;

    /**
     * The compared attribute.
     */
    public Identifier identifier;

    /**
     * The operator in grammar order (0 to 7), each a sequence of operator token and value.
     */
    public NodeChoice nodeChoice;

    /**
     * Creates the node from its parsed children, in grammar order.
     */
    public RelationalExpression(Identifier n0, NodeChoice n1)
    {
        // The attribute is always the left side; the grammar allows no value or second attribute
        // there.
        identifier = n0;
        // Each alternative is a sequence of operator token then value, so the value sits at
        // position 1 for all eight; for example choice 6 is LIKE and 7 is ILIKE.
        nodeChoice = n1;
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
