/*
 * Contract for a visitor that yields a value of type R from each node and takes no extra argument,
 * paired with Node's accept(GJNoArguVisitor) overload. It declares twenty overloads, one per node
 * class; Java picks the overload from the argument's static type at compile time, so each node
 * class needs its own entry here. GJNoArguDepthFirst implements all of them, so extending it
 * avoids writing every method.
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
 * All GJ no-argument visitors must implement this interface.
 */

public interface GJNoArguVisitor<R> {
    //
    // GJ Auto class visitors
    //
    R visit(NodeList n);

    /**
     * This overload and its neighbours for NodeList, NodeOptional, NodeSequence and NodeToken
     * handle generic container and leaf nodes, not the named expression types.
     */
    R visit(NodeListOptional n);

    R visit(NodeOptional n);

    R visit(NodeSequence n);

    /**
     * Tokens are leaves, so this is where a walk bottoms out and a leaf value can be produced.
     */
    R visit(NodeToken n);

    //
    // User-generated visitor methods below
    //

    R visit(QLExpression n);

    /**
     * Adding a node class means adding an overload here and in every implementing class.
     */
    R visit(LogicalExpression n);

    R visit(UnaryLogicalExpression n);

    R visit(BasicExpression n);

    R visit(RelationalExpression n);

    R visit(Identifier n);

    R visit(RelationalValue n);

    R visit(Parameter n);

    R visit(NumberLiteral n);

    R visit(LongLiteral n);

    R visit(DoubleLiteral n);

    R visit(StringLiteral n);

    R visit(BooleanLiteral n);

    R visit(DateLiteral n);

    R visit(NullLiteral n);

}
