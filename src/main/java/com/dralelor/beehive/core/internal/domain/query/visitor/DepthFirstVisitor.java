/*
 * Walks a query syntax tree purely for side effects. Each visit method calls accept on the node's
 * children in field order, and each child's accept calls back into the visit overload for its own
 * type, so control descends depth-first, left to right. A subclass overrides the node types it
 * cares about; if an override leaves out the child accept calls, that whole subtree goes
 * unvisited.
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

/** Provides default methods which visit each node in the tree in depth-first
         * order.  Your visitors may extend this class.
 */
public class DepthFirstVisitor implements Visitor {
    //
    // Auto class visitors--probably don't need to be overridden.
    //
    public void visit(NodeList n) {
        // Every element is visited in enumeration order; an empty list simply visits nothing.
        for (java.util.Enumeration<com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node> e = n.elements(); e.hasMoreElements(); ) {
            e.nextElement().accept(this);
        }
    }
    
    public void visit(NodeListOptional n) {
        // When present() is false the children are never enumerated, so nothing beneath this node
        // is visited.
        if (n.present()) {
            for (java.util.Enumeration<com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node> e = n.elements(); e.hasMoreElements(); ) {
                e.nextElement().accept(this);
            }
        }
    }
    
    public void visit(NodeOptional n) {
        // n.node is dereferenced only after present() returns true, so an absent optional part is
        // skipped without touching it.
        if (n.present()) {
            n.node.accept(this);
        }
    }
    
    public void visit(NodeSequence n) {
        for (java.util.Enumeration<com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node> e = n.elements(); e.hasMoreElements(); ) {
            e.nextElement().accept(this);
        }
    }
    
    /**
     * Leaf tokens end the descent and do nothing by default; overriding this is the hook for
     * acting on every token the walk reaches.
     */
    public void visit(NodeToken n) { }
    
    //
    // User-generated visitor methods below
    //
    
    public void visit(QLExpression n) {
        // The optional prefix is visited before the token, keeping field order.
        n.nodeOptional.accept(this);
        n.nodeToken.accept(this);
    }
    
    public void visit(LogicalExpression n) {
        // The leading unary expression is visited before the optional list that follows it, so
        // order is preserved.
        n.unaryLogicalExpression.accept(this);
        n.nodeListOptional.accept(this);
    }
    
    public void visit(UnaryLogicalExpression n) {
        n.nodeChoice.accept(this);
    }
    
    public void visit(BasicExpression n) {
        n.nodeChoice.accept(this);
    }
    
    public void visit(RelationalExpression n) {
        // The identifier is visited before the chosen value.
        n.identifier.accept(this);
        n.nodeChoice.accept(this);
    }
    
    public void visit(Identifier n) {
        // Same order as QLExpression: the optional part, then the token.
        n.nodeOptional.accept(this);
        n.nodeToken.accept(this);
    }
    
    public void visit(RelationalValue n) {
        n.nodeChoice.accept(this);
    }
    
    public void visit(Parameter n) {
        // All three tokens are visited left to right; with the default token visit this does
        // nothing, but a token override sees each one.
        n.nodeToken.accept(this);
        n.nodeToken1.accept(this);
        n.nodeToken2.accept(this);
    }
    
    public void visit(NumberLiteral n) {
        n.nodeChoice.accept(this);
    }
    
    public void visit(LongLiteral n) {
        // Each literal type forwards to its single token, so literals reach visit(NodeToken)
        // unless overridden here.
        n.nodeToken.accept(this);
    }
    
    public void visit(DoubleLiteral n) {
        n.nodeToken.accept(this);
    }
    
    public void visit(StringLiteral n) {
        n.nodeToken.accept(this);
    }
    
    public void visit(BooleanLiteral n) {
        n.nodeToken.accept(this);
    }
    
    public void visit(DateLiteral n) {
        n.nodeToken.accept(this);
    }
    
    public void visit(NullLiteral n) {
        n.nodeToken.accept(this);
    }
    
}
