package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * One or more occurrences of a grammar item: ( A )+
 */
public class NodeList implements NodeListInterface
{
    private static final long serialVersionUID = 1L;

    /**
     * The child nodes in the order they were added.
     */
    public java.util.Vector<Node> nodes = new java.util.Vector<Node>();

    /**
     * Appends a child node.
     */
    public void addNode(Node n)
    {
        // Nothing here enforces "one or more". An empty NodeList is accepted, and null elements
        // are stored and counted by size().
        nodes.addElement(n);
    }

    /**
     * Returns the child at the zero-based index.
     */
    public Node elementAt(int i)
    {
        // Throws ArrayIndexOutOfBoundsException unless 0 <= i < size().
        return nodes.elementAt(i);
    }

    /**
     * Enumerates the children in order.
     */
    public java.util.Enumeration<Node> elements()
    {
        // A Vector Enumeration does not detect nodes added while it is in use, unlike an iterator.
        return nodes.elements();
    }

    /**
     * Returns the number of children.
     */
    public int size()
    {
        return nodes.size();
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v)
    {
        // The visitor receives the list itself, not each child; visiting the children is up to the
        // visitor.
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
