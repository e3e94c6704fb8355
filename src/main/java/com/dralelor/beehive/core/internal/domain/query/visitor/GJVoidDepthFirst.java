/*
 * Walks a query syntax tree depth-first without producing a result, and passes the caller's
 * argument unchanged to every node. Each visit method calls accept on the node's children in field
 * order, and accept dispatches back to the visit overload for the child's own type. Control
 * therefore bounces between nodes and this visitor until it reaches tokens. Token visits do
 * nothing, so the walk alone has no effect; subclasses override the overloads they need and call
 * the inherited method to keep descending.
 */
package com.dralelor.beehive.core.internal.domain.query.visitor;

import com.dralelor.beehive.core.internal.domain.query.syntaxtree.BasicExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.BooleanLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.DateLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.DoubleLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.Identifier;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.LogicalExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.LongLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node;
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

import java.util.Enumeration;

/**
 * Implements every overload of GJVoidVisitor, so a subclass only overrides the node types it
 * handles.
 */
public class GJVoidDepthFirst<A> implements GJVoidVisitor<A> {
	
	@Override
	public void visit(NodeList n, A argu) {
		int _count = 0;
		// Children are visited in list order; an empty list visits nothing.
		for (Enumeration<Node> e = n.elements(); e.hasMoreElements(); ) {
			e.nextElement().accept(this,argu);
			_count++;
		}
	}

	@Override
	public void visit(NodeListOptional n, A argu) {
		// An absent list is skipped entirely, so an omitted repetition causes no child visits.
		if ( n.present() ) {
			int _count = 0;
			for (Enumeration<Node> e = n.elements(); e.hasMoreElements(); ) {
				e.nextElement().accept(this,argu);
				_count++;
			}
		}
	}

	@Override
	public void visit(NodeOptional n, A argu) {
		// Only a present optional is descended into; when it is absent, nothing is visited.
		if ( n.present() )
			n.node.accept(this,argu);
	}

	@Override
	public void visit(NodeSequence n, A argu) {
		int _count = 0;
		for ( Enumeration<Node> e = n.elements(); e.hasMoreElements(); ) {
			e.nextElement().accept(this,argu);
			_count++;
		}
	} 

	/**
	 * Leaves end the recursion here; override this overload to read token text such as operators
	 * or literal values.
	 */
	@Override
	public void visit(NodeToken n, A argu) {
	}

	/**
	 * f0 -> [ LogicalExpression() ] f1 -> <EOF>
	 */
	@Override
	public void visit(QLExpression n, A argu) {
		// The optional expression is visited before the end token, so for an empty query only the
		// end token is reached.
		n.nodeOptional.accept(this, argu);
		n.nodeToken.accept(this, argu);
	}

	/**
	 * f0 -> UnaryLogicalExpression() f1 -> ( ( <AND> | <OR> | <XOR> )
	 * UnaryLogicalExpression() )*
	 */
	@Override
	public void visit(LogicalExpression n, A argu) {
		// The first operand is visited before the list of operator-and-operand repetitions, so
		// operands are seen left to right: three operands joined by two operators give one operand
		// here and two entries in the list.
		n.unaryLogicalExpression.accept(this, argu);
		n.nodeListOptional.accept(this, argu);
	}

	@Override
	public void visit(UnaryLogicalExpression n, A argu) {
		n.nodeChoice.accept(this, argu);
	}

	/**
	 * f0 -> RelationalExpression() | <LPAREN> LogicalExpression() <RPAREN>
	 */
	@Override
	public void visit(BasicExpression n, A argu) {
		// When the parenthesised alternative is chosen, the walk re-enters LogicalExpression, so
		// recursion depth follows bracket depth.
		n.nodeChoice.accept(this, argu);
	}

	/**
	 * f0 -> Identifier() f1 -> ( <LT> RelationalValue ()
	 * | <LTE> RelationalValue ()
	 * | <GT> RelationalValue ()
	 * | <GTE> RelationalValue ()
	 * | <EQ> RelationalValue ()
	 * | <NEQ> RelationalValue ()
	 * | <ISNULL>
	 * | <ISNOTNULL>
	 * )
	 */
	@Override
	public void visit(RelationalExpression n, A argu) {
		// The identifier is visited before the comparison choice, so a subclass sees the field
		// before its operator and value.
		n.identifier.accept(this, argu);
		n.nodeChoice.accept(this, argu);
	}

	/**
	 * f0 -> [ <PERIOD> ] f1 -> <IDENT>
	 */
	@Override
	public void visit(Identifier n, A argu) {
		n.nodeOptional.accept(this, argu);
		n.nodeToken.accept(this, argu);
	}

	/**
	 * f0 -> Parameter()
	 *       | NumberLiteral()
			 | BooleanLiteral()
			 | DateLiteral()
			 | NullLiteral()
       | StringLiteral()
	 */
	@Override
	public void visit(RelationalValue n, A argu) {
		n.nodeChoice.accept(this, argu);
	}

	@Override
	public void visit(Parameter n, A argu) {
		// The three tokens are visited in field order.
		n.nodeToken.accept(this, argu);
		n.nodeToken1.accept(this, argu);
		n.nodeToken2.accept(this, argu);
	}

	/**
	 * f0 -> LongLiteral()
			| DoubleLiteral()
	 */
	@Override
	public void visit(NumberLiteral n, A argu) {
		n.nodeChoice.accept(this, argu);
	}

	/**
	 * f0 -> <NUM>
	 */
	@Override
	public void visit(LongLiteral n, A argu) {
		// Like the other literal visits, this only forwards to the token, which is a no-op here.
		n.nodeToken.accept(this, argu);
	}

	/**
	 * f0 -> <FLOAT>
	 */
	@Override
	public void visit(DoubleLiteral n, A argu) {
		n.nodeToken.accept(this, argu);
	}

	/**
	 * f0 -> <SINGLE_QUOTE_STRING>
	 * 		| <STRING>
	 */
    @Override
    public void visit(StringLiteral n, A argu){
        n.nodeToken.accept(this, argu);
    }

	/**
	 * f0 -> <TRUE>
       		| <FALSE>
	 */
	@Override
	public void visit(BooleanLiteral n, A argu){
		n.nodeToken.accept(this, argu);
	}

	@Override
	public void visit(DateLiteral n, A argu) {
		n.nodeToken.accept(this, argu);
	}

	/**
	 * f0 -> <NULL>
	 */
	@Override
	public void visit(NullLiteral n, A argu) {
		n.nodeToken.accept(this, argu);
	}
}
