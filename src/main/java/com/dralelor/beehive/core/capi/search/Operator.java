package com.dralelor.beehive.core.capi.search;

/**
 * Logical node in a query expression tree. A unary operation (NOT) has only a left operand; binary
 * operations (OR, AND) use both.
 */
public class Operator extends Expression {

    private static final long serialVersionUID = 5273765363428861307L;

    /**
     * The logical NOT operation.
     */
    public static final int NOT = 0;

    /**
     * The logical OR operation.
     */
    public static final int OR = 2;

    /**
     * The logical AND operation.
     */
    public static final int AND = 3;

    /*
     * stores the operation type.
     */
    private int operation = -1;

    /*
     * stores the unary or left expression of the operations.
     */
    private Expression leftExpression = null;

    /*
     * stores the binary or right expression of the operations.
     */
    private Expression rightExpression = null;

    /**
     * Unary form: the right operand stays null, which getRightOperand reports to callers.
     */
    public Operator(int op, Expression expression) {
        this(op, expression, null);
    }

    /**
     * The operation code is not checked against NOT, OR or AND. Any int is stored as given.
     */
    public Operator(int op, Expression expression1, Expression expression2) {
        operation = op;
        leftExpression = expression1;
        rightExpression = expression2;
    }

    /**
     * Returns a expression for the unary or left operand of this expression.
     * 
     * @return The operand.
     */
    public Expression getLeftOperand() {
        return leftExpression;
    }

    /**
     * Returns a expression for the binary or right operand of this expression.
     * NULL will be returned on a unary operator.
     * 
     * @return The operand.
     */
    public Expression getRightOperand() {
        return rightExpression;
    }

    /**
     * Returns the operation of this operator.
     * 
     * @return The operation.
     */
    public int getOperation() {
        return operation;
    }

}
