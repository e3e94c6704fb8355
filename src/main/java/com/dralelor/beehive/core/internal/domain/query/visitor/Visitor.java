/*
 * Declares the same per-node visit overloads as GJVoidVisitor, but with no extra argument and no
 * result. Any context an implementation needs between calls must live in its own fields. Java
 * chooses among overloads by the compile-time type of the argument. A caller holding a plain Node
 * reference therefore cannot pick the right method directly and relies on the node to call the
 * overload for its own type.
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
 * With no argument parameter, state across a walk lives in the implementing object, so concurrent
 * walks through one instance share that state.
 */
public interface Visitor {
   /**
    * These generic container and token overloads mirror the first five overloads of GJVoidVisitor.
    */
   public void visit(NodeList n);
   public void visit(NodeListOptional n);
   public void visit(NodeOptional n);
   public void visit(NodeSequence n);
   public void visit(NodeToken n);

   /**
    * f0 -> [ LogicalExpression() ]
    * f1 -> <EOF>
    */
   public void visit(QLExpression n);

   /**
    * f0 -> UnaryLogicalExpression()
    * f1 -> ( ( <AND> | <OR> | <XOR> ) UnaryLogicalExpression() )*
    */
   public void visit(LogicalExpression n);

   /**
    * GJVoidDepthFirst treats this node as a single choice between alternatives.
    */
   public void visit(UnaryLogicalExpression n);

   /**
    * f0 -> RelationalExpression()
    *       | <LPAREN> LogicalExpression() <RPAREN>
    */
   public void visit(BasicExpression n);

   /**
    * f0 -> Identifier()
    * f1 -> ( <LT> RelationalValue ()
             | <LTE> RelationalValue ()
             | <GT> RelationalValue ()
             | <GTE> RelationalValue ()
             | <EQ> RelationalValue ()
             | <NEQ> RelationalValue ()
             | <ISNULL>
             | <ISNOTNULL>
           )
    */
   public void visit(RelationalExpression n);

   /**
    * f0 -> [ <PERIOD> ]
    * f1 -> <IDENT>
    */
   public void visit(Identifier n);

   /**
    * f0 -> Parameter()
    *       | <DOUBLE_QUOTE_STRING>
            | NumberLiteral()
            | BooleanLiteral()
            | DateLiteral()
            | NullLiteral()
    */
   public void visit(RelationalValue n);

   /**
    * GJVoidDepthFirst handles this node as three consecutive tokens.
    */
   public void visit(Parameter n);

   /**
    * f0 -> LongLiteral()
            | DoubleLiteral()
    */
   public void visit(NumberLiteral n);

   /**
    * f0 -> <NUM>
    */
   public void visit(LongLiteral n);

   /**
    * f0 -> <FLOAT>
    */
   public void visit(DoubleLiteral n);

   /**
    * f0 -> <SINGLE_QUOTE_STRING>
    */
   public void visit(StringLiteral n);

   /**
    * f0 -> <TRUE> | <FALSE>
    */
   public void visit(BooleanLiteral n);

   /**
    * GJVoidDepthFirst forwards this node to its one token.
    */
   public void visit(DateLiteral n);


   /**
    * f0 -> <NULL>
    */
   public void visit(NullLiteral n);
}
