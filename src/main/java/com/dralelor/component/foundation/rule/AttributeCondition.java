package com.dralelor.component.foundation.rule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Superclass of all conditions that have a left argument. The left argument is described by an object path, which is
 * compared by means of an {@link #operator}.
 * <p>
 * The following condition types subclass this class and provide type-specific functionality:
 * <ol>
 * <li>{@link StringCondition}</li>
 * <li>{@link NumberCondition}</li>
 * <li>{@link IntCondition}</li>
 * <li>{@link DateCondition}</li>
 * <li>{@link BooleanCondition}</li>
 * <li>{@link TimePeriodCondition}</li>
 * </ol>
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AttributeCondition extends Condition {

    /**
     * The left operand; it is null until set, and nothing here checks its syntax.
     */
    @XmlElement(name = "objectPath")
    private String objectPath;

    /**
     * Protected so subclasses can read it directly; it stays null when the default constructor is
     * used.
     */
    @XmlAttribute(name = "operator")
    protected Operator operator;

    /**
     * Simple accessor returning the object path describing the left operand of the comparison.
     * <p>
     * The inverse operation of {@link #setObjectPath(String)}.
     * 
     * @return the object path of the left operand.
     */
    public String getObjectPath() {
        return this.objectPath;
    }

    /**
     * Sets the object path describing the left operand of the comparison. The inverse operation of this setter is
     * {@link #getObjectPath()}.
     * 
     * @param objectPath
     *            the String describing the left side of the comparison operation.
     */
    public void setObjectPath(final String objectPath) {
        this.objectPath = objectPath;
    }

    /**
     * Getter for the comparison operator involving the left-hand side and the right-hand side operand.
     * 
     * @return the operator belonging to this condition
     */
    public Operator getOperator() {
        return this.operator;
    }

    /**
     * Setter for the comparison operator involving the left-hand side and the right-hand side operand.
     * 
     * @param operator
     *            the comparison operator belonging to this condition
     */
    public void setOperator(final Operator operator) {
        this.operator = operator;
    }

}
