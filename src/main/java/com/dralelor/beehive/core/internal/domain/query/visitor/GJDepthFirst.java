/*
 * Walks a query syntax tree depth-first, carrying one caller-supplied argument of type A to every
 * node and declaring a result of type R. Each visit method passes argu unchanged to its children's
 * accept, which dispatches back into the overload for the child's type, so the order matches
 * DepthFirstVisitor. Child results are not combined: every method returns null except
 * visit(NodeOptional), which hands back its present child's result. A subclass overrides the node
 * types that must produce or merge values and inherits the plain descent for the rest.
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
public class GJDepthFirst<R, A> implements GJVisitor<R, A> {
    //
    // Auto class visitors
    //
    public R visit(NodeList n, A argu) {
        // _ret is never assigned, so the list's own result is null whatever its elements return;
        // override to collect them.
        R _ret = null;
        int _count = 0;
        for (java.util.Enumeration<com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node> e = n.elements(); e
            .hasMoreElements(); ) {
            // Each element gets the very same argu reference, so if it is mutable, changes one
            // child makes are seen by later siblings.
            e.nextElement().accept(this, argu);
            _count++;
        }
        return _ret;
    }

    public R visit(NodeListOptional n, A argu) {
        // An absent list returns null without visiting anything, the same value a present list
        // returns by default.
        if (n.present()) {
            R _ret = null;
            int _count = 0;
            for (java.util.Enumeration<com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node> e = n.elements
                (); e.hasMoreElements(); ) {
                e.nextElement().accept(this, argu);
                _count++;
            }
            return _ret;
        } else {
            return null;
        }
    }

    public R visit(NodeOptional n, A argu) {
        if (n.present()) {
            // Unlike the list overloads, this forwards the child's result, so a value computed for
            // an optional part reaches the caller; an absent part gives null.
            return n.node.accept(this, argu);
        } else {
            return null;
        }
    }

    public R visit(NodeSequence n, A argu) {
        R _ret = null;
        int _count = 0;
        for (java.util.Enumeration<com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node> e = n.elements(); e
            .hasMoreElements(); ) {
            e.nextElement().accept(this, argu);
            _count++;
        }
        return _ret;
    }

    public R visit(NodeToken n, A argu) {
        // Leaves yield null by default; override this to turn a token into a value of R.
        return null;
    }

    //
    // User-generated visitor methods below
    //

    public R visit(QLExpression n, A argu) {
        R _ret = null;
        // The optional part is visited first and its result dropped; an override must capture both
        // results to combine them.
        n.nodeOptional.accept(this, argu);
        n.nodeToken.accept(this, argu);
        return _ret;
    }

    public R visit(LogicalExpression n, A argu) {
        R _ret = null;
        // The leading unary expression is visited before the trailing optional list, both with the
        // same argu.
        n.unaryLogicalExpression.accept(this, argu);
        n.nodeListOptional.accept(this, argu);
        return _ret;
    }

    public R visit(UnaryLogicalExpression n, A argu) {
        R _ret = null;
        n.nodeChoice.accept(this, argu);
        return _ret;
    }

    public R visit(BasicExpression n, A argu) {
        R _ret = null;
        n.nodeChoice.accept(this, argu);
        return _ret;
    }

    public R visit(RelationalExpression n, A argu) {
        R _ret = null;
        // Identifier first, then the chosen value; both results are discarded.
        n.identifier.accept(this, argu);
        n.nodeChoice.accept(this, argu);
        return _ret;
    }

    public R visit(Identifier n, A argu) {
        R _ret = null;
        n.nodeOptional.accept(this, argu);
        n.nodeToken.accept(this, argu);
        return _ret;
    }

    public R visit(RelationalValue n, A argu) {
        R _ret = null;
        n.nodeChoice.accept(this, argu);
        return _ret;
    }

    public R visit(Parameter n, A argu) {
        R _ret = null;
        // The three tokens are visited left to right with the same argu.
        n.nodeToken.accept(this, argu);
        n.nodeToken1.accept(this, argu);
        n.nodeToken2.accept(this, argu);
        return _ret;
    }

    public R visit(NumberLiteral n, A argu) {
        R _ret = null;
        n.nodeChoice.accept(this, argu);
        return _ret;
    }

    public R visit(LongLiteral n, A argu) {
        R _ret = null;
        // Literal overloads descend into their single token, so without an override a literal
        // yields null just like its token.
        n.nodeToken.accept(this, argu);
        return _ret;
    }

    public R visit(DoubleLiteral n, A argu) {
        R _ret = null;
        n.nodeToken.accept(this, argu);
        return _ret;
    }

    public R visit(StringLiteral n, A argu) {
        R _ret = null;
        n.nodeToken.accept(this, argu);
        return _ret;
    }

    public R visit(BooleanLiteral n, A argu) {
        R _ret = null;
        n.nodeToken.accept(this, argu);
        return _ret;
    }

    public R visit(DateLiteral n, A argu) {
        R _ret = null;
        n.nodeToken.accept(this, argu);
        return _ret;
    }

    public R visit(NullLiteral n, A argu) {
        R _ret = null;
        n.nodeToken.accept(this, argu);
        // NullLiteral follows the same pattern; its null result comes from _ret never being set,
        // not from the kind of literal.
        return _ret;
    }

}
