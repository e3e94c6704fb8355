package com.dralelor.beehive.core.internal.domain.query.syntaxtree;

/**
 * An attribute name with an optional custom attribute prefix.
 * <pre>
 * nodeOptional -> [ &lt;CUSTOM_PREFIX&gt; ]
 * nodeToken    -> &lt;IDENTIFIER&gt;
 * </pre>
 */
public class Identifier implements Node
{
    private static final long serialVersionUID = 1L;

    /**
     * The custom prefix token, when written.
     */
    public NodeOptional nodeOptional;

    /**
     * The attribute name.
     */
    public NodeToken nodeToken;

    /**
     * Creates the node from its parsed children, in grammar order.
     */
    public Identifier(NodeOptional n0, NodeToken n1)
    {
        // Readers tell a prefixed name from a plain one through nodeOptional.present(), which is
        // false when the wrapped node is null.
        nodeOptional = n0;
        // The name token is kept apart from the prefix. Two attributes with the same name, one
        // prefixed and one not, differ only in nodeOptional.
        nodeToken = n1;
    }

    /**
     * Dispatches to the visitor's overload for this node type.
     */
    public void accept(com.dralelor.beehive.core.internal.domain.query.visitor.Visitor v)
    {
        // The static type of this selects the Identifier overload.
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
