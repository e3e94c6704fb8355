/*
 * Holds an operator and an ordered list of string operands for matching one attribute. Evaluation,
 * checking and printing each pass this object to the visitor given, so the overload for
 * StringCondition is the one run.
 */
package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 *  Represents evaluation criteria for a String.
 */
public class StringCondition
    extends AttributeCondition
{

    /**
     * The field is annotated directly, so JAXB writes each list entry as its own "value" element.
     */
    @XmlElement(name = "value")
    private List<String> valueSet = new ArrayList<String>();


    public StringCondition()
    {
        super();
    }

    public StringCondition(
        final Operator operator)
    {
        this();
        setOperator(operator);
    }

    /**
     * Chains through this(operator) so the list already exists before the single value is added.
     */
    public StringCondition(
        final String value,
        final Operator operator)
    {
        this(operator);
        getValues().add(value);
    }

    public List<String> getValues()
    {
        return this.valueSet;
    }

    public void setValues(
        final List<String> values)
    {
        // The list passed in is stored as given, so later changes made by the caller show up in
        // this condition.
        this.valueSet = values;
    }

    public void setValue(
        final String value)
    {
        // Clearing first leaves exactly one value, replacing any earlier list entries.
        this.valueSet.clear();
        this.valueSet.add(value);
    }

    @Override
    public boolean evaluate(
        final RuleEvaluator evaluator)
    {
        return evaluator.evaluate(this);
    }

    @Override
    public Status check(
        final RuleChecker checker)
    {
        return checker.check(this);
    }

    @Override
    public String print(
        final RulePrinter printer)
    {
        return printer.print(this);
    }
}
