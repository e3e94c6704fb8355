package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * An optional grammar item: [ A ]
 */
public class NodeOptional implements Node
{
    private static final long serialVersionUID = 1L;

    /**
     * The wrapped node, or null when the item was not written.
     */
    public Node node;

    /**
     * Sets the wrapped node; an optional holds at most one.
     */
    public void addNode(Node n)
    {
        // A second call replaces the earlier node without notice. Passing null makes present()
        // false again.
        node = n;
    }

    /**
     * Tells whether the optional item was written.
     */
    public boolean present()
    {
        // Only null-ness counts, so a node that was set, whatever its content, reports present.
        return node != null;
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v)
    {
        // The visitor is called even when node is null, so it has to check present() before
        // visiting the wrapped node.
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
