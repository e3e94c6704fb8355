package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * <p>Defines a value comparison condition for object numerical attribute.</p>
 */
public class NumberCondition extends AttributeCondition {
    
    /** Lower bound in the case of a range condition. */
    @XmlElement(name="lower-bound")  
    private Double lowerBound;
    
    /** Upper bound in the case of a range condition. */
    @XmlElement(name="upper-bound")   
    private Double upperBound;
    
    /** List of values. */
    @XmlElement(name="value")
    private List<Double> valueSet = new ArrayList<Double>();
    
    
    /**
     * Constructor.
     */
    public NumberCondition() {
        // The bounds are meaningful only when the operator is RANGE; for every other operator the
        // value list is used.
        super();
    }
    
    
    /**
     * Constructor.
     * @param operator
     */
    public NumberCondition(Operator operator) {
        this();
        this.setOperator(operator);
    }
    
    
    /**
     * Constructor for a value comparison condition.
     * @param value 
     * @param operator
     */
    public NumberCondition(Double value, Operator operator) {
        this(operator);
        // The value is appended to the existing list rather than replacing it.
        this.getValues().add(value);
    }       

    /**
     * Constructor for a range condition.
     * <ul>
     * <li>Minimum value for the range.</li>
     * <li>Maximum value for the range.</li>
     * </ul>
     */
    public NumberCondition(Double lowerBound, Double upperBound) {
        this(Operator.RANGE);
        // The bounds are stored as given. Nothing checks that lower is at most upper, or that
        // either is non-null.
        this.setRange(lowerBound, upperBound);
    }    
   
    /**
     * Get the list of values in a number condition.
     * @return list of double values
     */
    public List<Double> getValues() {
        return valueSet;
    }

    /**
     * Sets the list of values in a number condition.
     * @param values list of double values
     */
    public void setValues(List<Double> values) {
        // The given list itself is stored, not a copy, so later changes by the caller show
        // through.
        this.valueSet = values;
    }
    
    /**
     * Set a single value condition with the given double value.
     * @param value 
     */
    public void setValue(Double value) {
        // Clearing first leaves exactly one value, whatever was there before.
        this.valueSet.clear();
        this.valueSet.add(value);
    }
    
    /**
     * Get the lower bound of a number range condition.
     * @return lower bound
     */
    public Double getLowerBound() {
        return lowerBound;
    }
    
    /**
     * Get the upper bound of a number range condition.
     * @return upper bound
     */
    public Double getUpperBound() {
        return upperBound;
    }   
    

    /**
     * Sets the range for a number condition.
     * @param lowerBound lower bound
     * @param upperBound upper bound
     */
    public void setRange(Double lowerBound, Double upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }    
    
    /**
     * Returns TRUE if this is a range condition.
     * @return true if the operator is RANGE
     */
    public boolean isRange() {
       // Only RANGE counts; NOT_IN_RANGE returns false here even though it also compares against
       // bounds.
       return this.getOperator() == Operator.RANGE;
    }   
    
    @Override
    public boolean evaluate(RuleEvaluator evaluator) {
        // This dispatches back to the evaluator overload for NumberCondition; check and print
        // below follow the same pattern.
        return evaluator.evaluate(this);
    }
    
    @Override
    public Status check(RuleChecker checker) {
        return checker.check(this);
    }
    
    @Override
    public String print(RulePrinter printer) {
        return printer.print(this);
    }
}
