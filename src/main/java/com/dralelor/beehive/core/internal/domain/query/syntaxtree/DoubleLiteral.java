package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * A floating point literal.
 * <pre>
 * nodeToken -> &lt;DOUBLE_LITERAL&gt;
 * </pre>
 */
public class DoubleLiteral implements Node
{
    /**
     * Only Java serialization reads this value; keep it in step with the field layout.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The literal token.
     */
    public NodeToken nodeToken;

    /**
     * Creates the node from its parsed children, in grammar order.
     */
    public DoubleLiteral(NodeToken n0)
    {
        // Only the token is stored. No double is parsed here, so range and precision are decided
        // by whoever converts the text.
        nodeToken = n0;
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v)
    {
        // The static type of this selects the DoubleLiteral overload.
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
