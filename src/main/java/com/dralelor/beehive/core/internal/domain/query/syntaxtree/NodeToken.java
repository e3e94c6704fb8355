package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * A token of the query text, a leaf of the syntax tree.
 */
public class NodeToken implements Node
{
    /**
     * Changing this value breaks deserialization of copies serialized with the old one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The text of the token as written in the query.
     */
    public String tokenImage;

    /**
     * Creates a token node with the given text.
     */
    public NodeToken(String s)
    {
        // Stored as given; a null text makes toString return null.
        tokenImage = s;
    }

    /**
     * Returns the token text.
     */
    public String toString()
    {
        return tokenImage;
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v)
    {
        // The static type NodeToken selects the visitor's leaf overload; this node has no children
        // to descend into.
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
