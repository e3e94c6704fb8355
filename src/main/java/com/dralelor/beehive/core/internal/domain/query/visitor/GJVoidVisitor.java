/*
 * Declares one visit overload per syntax-tree node type; each overload takes the node plus an
 * argument of type A and returns nothing. An implementation picks its behaviour by node type
 * without casts, and the caller threads one value of its choosing through every call. Adding a
 * node type means adding an overload here, and Java then requires every implementation, including
 * GJVoidDepthFirst, to supply it.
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
 * The type parameter fixes the argument type for a whole walk; GJVoidDepthFirst hands the same
 * argument to every child.
 */
public interface GJVoidVisitor<A> {
   /**
    * The first five overloads handle the generic list, optional, sequence and token nodes held in
    * the fields of the grammar nodes.
    */
   public void visit(NodeList n, A argu);
   public void visit(NodeListOptional n, A argu);
   public void visit(NodeOptional n, A argu);
   public void visit(NodeSequence n, A argu);
   /**
    * In GJVoidDepthFirst this overload is empty, so token nodes end the descent there.
    */
   public void visit(NodeToken n, A argu);

   /**
    * f0 -> [ LogicalExpression() ]
    * f1 -> <EOF>
    */
   public void visit(QLExpression n, A argu);

   /**
    * f0 -> UnaryLogicalExpression()
    * f1 -> ( ( <AND> | <OR> | <XOR> ) UnaryLogicalExpression() )*
    */
   public void visit(LogicalExpression n, A argu);

   /**
    * GJVoidDepthFirst treats this node as a single choice child and just forwards to it.
    */
   public void visit(UnaryLogicalExpression n, A argu);

   /**
    * f0 -> RelationalExpression()
    *       | <LPAREN> LogicalExpression() <RPAREN>
    */
   public void visit(BasicExpression n, A argu);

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
   public void visit(RelationalExpression n, A argu);

   /**
    * f0 -> [ <PERIOD> ]
    * f1 -> <IDENT>
    */
   public void visit(Identifier n, A argu);

   /**
    * f0 -> Parameter()
    *       | <DOUBLE_QUOTE_STRING>
            | NumberLiteral()
            | BooleanLiteral()
            | DateLiteral()
            | NullLiteral()
    */
   public void visit(RelationalValue n, A argu);

   /**
    * GJVoidDepthFirst visits three consecutive token fields of this node in order.
    */
   public void visit(Parameter n, A argu);

   /**
    * f0 -> LongLiteral()
            | DoubleLiteral()
    */
   public void visit(NumberLiteral n, A argu);

   /**
    * f0 -> <NUM>
    */
   public void visit(LongLiteral n, A argu);

   /**
    * f0 -> <FLOAT>
    */
   public void visit(DoubleLiteral n, A argu);

   /**
    * f0 -> <SINGLE_QUOTE_STRING>
    */
   public void visit(StringLiteral n, A argu);

   /**
    * f0 -> <TRUE>
       		| <FALSE>
    */
   public void visit(BooleanLiteral n, A argu);

   /**
    * GJVoidDepthFirst forwards this node to its one token.
    */
   public void visit(DateLiteral n, A argu);


   /**
    * f0 -> <NULL>
    */
   public void visit(NullLiteral n, A argu);
}
