package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * A positional parameter such as {0}.
 * <pre>
 * nodeToken  -> &lt;LBRACE&gt;
 * nodeToken1 -> &lt;LONG_LITERAL&gt;
 * nodeToken2 -> &lt;RBRACE&gt;
 * </pre>
 */
public class Parameter implements Node
{
    /**
     * Changing this value breaks deserialization of copies serialized with the old one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The opening brace.
     */
    public NodeToken nodeToken;

    /**
     * The parameter index.
     */
    public NodeToken nodeToken1;

    /**
     * The closing brace.
     */
    public NodeToken nodeToken2;

    /**
     * Creates the node from its parsed children, in grammar order.
     */
    public Parameter(NodeToken n0, NodeToken n1, NodeToken n2)
    {
        // For {0} the three children are the opening brace, the token "0" and the closing brace;
        // the index stays text and is not converted to a number here.
        nodeToken = n0;
        nodeToken1 = n1;
        nodeToken2 = n2;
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
