package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * One alternative of a grammar choice: ( A | B | C ). The visitors see the chosen node itself, so
 * accepting a choice hands the visitor on to it.
 */
public class NodeChoice implements Node
{
    private static final long serialVersionUID = 1L;

    /**
     * The chosen alternative.
     */
    public Node choice;

    /**
     * The zero-based index of the chosen alternative in the grammar.
     */
    public int which;

    /**
     * Creates a choice of the alternative with the given index.
     */
    public NodeChoice(Node node, int whichChoice)
    {
        // Every accept call forwards to choice, so a null choice makes each of them throw
        // NullPointerException.
        choice = node;
        // The index is not checked against the number of alternatives. For example, a
        // parenthesized BasicExpression carries 0.
        which = whichChoice;
    }

    /**
     * Hands the visitor on to the chosen node.
     */
    public void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v)
    {
        // Forwarding means visitors never receive a NodeChoice through accept. which is reachable
        // only by reading the field from the parent node.
        choice.accept(v);
    }

    /**
     * Hands the visitor on to the chosen node.
     */
    public <R, A> R accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJVisitor<R, A> v, A argu)
    {
        return choice.accept(v, argu);
    }

    /**
     * Hands the visitor on to the chosen node.
     */
    public <R> R accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJNoArguVisitor<R> v)
    {
        return choice.accept(v);
    }

    /**
     * Hands the visitor on to the chosen node.
     */
    public <A> void accept(com.dralelor.beehive.core.internal.domain.query.visitor.GJVoidVisitor<A> v, A argu)
    {
        choice.accept(v, argu);
    }
}
