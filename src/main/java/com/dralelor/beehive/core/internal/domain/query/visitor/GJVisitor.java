/*
 * Contract for a visitor that yields a value of type R and receives one argument of type A at
 * every node, paired with Node's accept(GJVisitor, A) overload. It declares twenty overloads, one
 * per node class, each taking the node and argu; the overload is chosen from the node's static
 * type at compile time. GJDepthFirst implements all of them and passes argu unchanged to children,
 * so extending it gives the default descent.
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
 * All GJ visitors must implement this interface.
 */

public interface GJVisitor<R, A> {
    //
    // GJ Auto class visitors
    //
    R visit(NodeList n, A argu);

    /**
     * Generic container and leaf overloads run from NodeList through NodeToken; the remaining
     * fifteen cover named expression and literal types.
     */
    R visit(NodeListOptional n, A argu);

    R visit(NodeOptional n, A argu);

    R visit(NodeSequence n, A argu);

    /**
     * Token overloads receive the same argu as their parents, so a leaf's result can depend on
     * that context.
     */
    R visit(NodeToken n, A argu);

    //
    // User-generated visitor methods below
    //

    R visit(QLExpression n, A argu);

    /**
     * Every named node type needs its own overload here and in each implementing class.
     */
    R visit(LogicalExpression n, A argu);

    R visit(UnaryLogicalExpression n, A argu);

    R visit(BasicExpression n, A argu);

    R visit(RelationalExpression n, A argu);

    R visit(Identifier n, A argu);

    R visit(RelationalValue n, A argu);

    R visit(Parameter n, A argu);

    R visit(NumberLiteral n, A argu);

    R visit(LongLiteral n, A argu);

    R visit(DoubleLiteral n, A argu);

    R visit(StringLiteral n, A argu);

    R visit(BooleanLiteral n, A argu);

    R visit(DateLiteral n, A argu);

    R visit(NullLiteral n, A argu);

}
