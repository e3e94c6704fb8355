/*
 * Performs the same depth-first walk as GJDepthFirst without a context argument: each visit calls
 * accept(this) on the node's children, which dispatches back into the overload for the child's
 * type, and returns a value of type R. With nothing passed down, any state a subclass needs during
 * the walk must live in its own fields. Child results are discarded; every method returns null
 * except visit(NodeOptional), which forwards its present child's result.
 */
package com.dralelor.beehive.core.internal.domain.query.visitor;

import com.dralelor.beehive.core.internal.domain.query.syntaxtree.BasicExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.BooleanLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.DateLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.DoubleLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.Identifier;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.LogicalExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.LongLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeList;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeListOptional;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeOptional;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeSequence;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeToken;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NullLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NumberLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.Parameter;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.QLExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.RelationalExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.RelationalValue;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.StringLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.UnaryLogicalExpression;

/**
 * Provides default methods which visit each node in the tree in depth-first
 * order.  Your visitors may extend this class.
 */
public class GJNoArguDepthFirst<R> implements GJNoArguVisitor<R> {
    //
    // Auto class visitors
    //
    public R visit(NodeList n) {
        // _ret is never assigned, so a list yields null regardless of what its elements return.
        R _ret = null;
        int _count = 0;
        for (java.util.Enumeration<com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node> e = n.elements(); e
            .hasMoreElements(); ) {
            // Elements are visited in enumeration order; an empty list returns null without any
            // visit.
            e.nextElement().accept(this);
            _count++;
        }
        return _ret;
    }

    public R visit(NodeListOptional n) {
        // When present() is false nothing is enumerated and null is returned directly.
        if (n.present()) {
            R _ret = null;
            int _count = 0;
            for (java.util.Enumeration<com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node> e = n.elements
                (); e.hasMoreElements(); ) {
                e.nextElement().accept(this);
                _count++;
            }
            return _ret;
        } else {
            return null;
        }
    }

    public R visit(NodeOptional n) {
        if (n.present()) {
            // The only container overload that passes a child's result upward; an absent optional
            // part yields null instead.
            return n.node.accept(this);
        } else {
            return null;
        }
    }

    public R visit(NodeSequence n) {
        R _ret = null;
        int _count = 0;
        for (java.util.Enumeration<com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node> e = n.elements(); e
            .hasMoreElements(); ) {
            e.nextElement().accept(this);
            _count++;
        }
        return _ret;
    }

    public R visit(NodeToken n) {
        // Leaf tokens yield null; override to produce a value of R for each token.
        return null;
    }

    //
    // User-generated visitor methods below
    //

    public R visit(QLExpression n) {
        R _ret = null;
        // The optional part precedes the token; neither result survives into the return value.
        n.nodeOptional.accept(this);
        n.nodeToken.accept(this);
        return _ret;
    }

    public R visit(LogicalExpression n) {
        R _ret = null;
        // Unary expression first, then its optional tail, matching field order.
        n.unaryLogicalExpression.accept(this);
        n.nodeListOptional.accept(this);
        return _ret;
    }

    public R visit(UnaryLogicalExpression n) {
        R _ret = null;
        // Only the choice child is visited, and its result is discarded.
        n.nodeChoice.accept(this);
        return _ret;
    }

    public R visit(BasicExpression n) {
        R _ret = null;
        n.nodeChoice.accept(this);
        return _ret;
    }

    public R visit(RelationalExpression n) {
        R _ret = null;
        // The identifier is visited before the chosen value; both results are dropped.
        n.identifier.accept(this);
        n.nodeChoice.accept(this);
        return _ret;
    }

    public R visit(Identifier n) {
        R _ret = null;
        // Identifier mirrors QLExpression: optional part first, then the token.
        n.nodeOptional.accept(this);
        n.nodeToken.accept(this);
        return _ret;
    }

    public R visit(RelationalValue n) {
        R _ret = null;
        n.nodeChoice.accept(this);
        return _ret;
    }

    public R visit(Parameter n) {
        R _ret = null;
        // Three tokens are visited in order; overriding this method is the way to return something
        // built from them.
        n.nodeToken.accept(this);
        n.nodeToken1.accept(this);
        n.nodeToken2.accept(this);
        return _ret;
    }

    public R visit(NumberLiteral n) {
        R _ret = null;
        n.nodeChoice.accept(this);
        return _ret;
    }

    public R visit(LongLiteral n) {
        R _ret = null;
        // Literals descend to their single token, so by default each yields null like
        // visit(NodeToken).
        n.nodeToken.accept(this);
        return _ret;
    }

    public R visit(DoubleLiteral n) {
        R _ret = null;
        n.nodeToken.accept(this);
        return _ret;
    }

    public R visit(StringLiteral n) {
        R _ret = null;
        n.nodeToken.accept(this);
        return _ret;
    }

    public R visit(BooleanLiteral n) {
        R _ret = null;
        n.nodeToken.accept(this);
        return _ret;
    }

    public R visit(DateLiteral n) {
        R _ret = null;
        n.nodeToken.accept(this);
        return _ret;
    }

    public R visit(NullLiteral n) {
        R _ret = null;
        n.nodeToken.accept(this);
        return _ret;
    }

}
