package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * Represents a group of conditions that have been combined using either logical AND (all conditions must evaluate to
 * <code>true</code>) or OR (any condition must evaluate to <code>true</code>).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ConditionGroup {

    /** Stores the condition elements, that may all have individual types within this type family. */
    @XmlElements({@XmlElement(name = "int-condition", type = IntCondition.class),
            @XmlElement(name = "number-condition", type = NumberCondition.class),
            @XmlElement(name = "boolean-condition", type = BooleanCondition.class),
            @XmlElement(name = "string-condition", type = StringCondition.class),
            @XmlElement(name = "date-condition", type = DateCondition.class),
            @XmlElement(name = "time-period-condition", type = TimePeriodCondition.class)
    })
    private List<Condition> conditions = new ArrayList<Condition>();

    /** defines whether all or any of the contained conditions have to be fulfilled */
    @XmlElement(name = "match-all")
    private boolean matchAll = true;

    /**
     * Simple accessor returning the list conditions.
     * 
     * @return the list conditions.
     */
    public List<Condition> getConditions() {
        // Returns the live list, so callers that add or remove entries change this group directly.
        return this.conditions;
    }

    /**
     * Simple accessor deciding whether all or any condition must be fulfilled.
     * 
     * @return whether all or any condition ({@link #conditions}) must be fulfilled for the method
     *         {@link #evaluate(RuleEvaluator)} to return <code>true</code>.
     */
    public boolean matchAll() {
        return this.matchAll;
    }

    /**
     * Simple mutator for the flag, which controls the functional behavior of this class.
     * 
     * @param matchAll
     *            controls the functional behavior of this class, making it either a conjunction or a disjunction.
     */
    public void setMatchAll(final boolean matchAll) {
        this.matchAll = matchAll;
    }

    /**
     * Evaluates the conditions in the group.
     * <p>
     * If all conditions must match, returns <code>true</code> only if every condition evaluates to true; otherwise
     * returns <code>true</code> as soon as any condition evaluates to true. If no condition is in the group, returns
     * <code>false</code>.
     * 
     * @param evaluator
     *            the evaluator to evaluate the conditions
     * @return
     *         <code>true</code> if the condition group is logically matching the evaluation
     */
    public boolean evaluate(final RuleEvaluator evaluator) {
        // An empty group never matches, even when matchAll is set, unlike the usual empty
        // conjunction.
        if (this.getConditions().isEmpty()) {
            return false;
        }

        for (final Condition con : this.getConditions()) {
            // AND mode stops at the first false condition, so later conditions are not evaluated.
            if (this.matchAll() && !con.evaluate(evaluator)) {
                return false;
            }

            // OR mode stops at the first true condition.
            if (!this.matchAll() && con.evaluate(evaluator)) {
                return true;
            }
        }

        // Reached only after every condition was evaluated: true in AND mode (none failed) and
        // false in OR mode (none matched).
        return this.matchAll();
    }

    /**
     * Performs a sanity check of this condition group using the given checker.
     * 
     * @param checker
     *            the RuleChecker performing the sanity check of this instance and all its dependents.
     * 
     * @see #evaluate(RuleEvaluator)
     * 
     * @return
     *         the status of the check.
     */
    public Status check(final RuleChecker checker) {
        return checker.check(this);
    }

    /**
     * Renders this condition group by invoking {@link RulePrinter#print(ConditionGroup)} on the given printer.
     * 
     * @param printer
     *            the RulePrinter translating the condition group to a String.
     * 
     * @see RulePrinter
     * 
     * @return
     *         the String resulting from performing the translation.
     */
    public String print(final RulePrinter printer) {
        return printer.print(this);
    }

    /**
     * Convenience accessor that calls the {@link #print(RulePrinter)} method on a pretty-printing instance of the
     * RulePrinter interface. The returned object information and formatting therefore differ from what results from
     * <code>this.toString()</code>.
     * 
     * @return
     *         pretty-print representation of this object
     */
    public String getTextVersion() {
        return this.print(new RulePrettyPrinter());
    }

    /**
     * Returns a simple rendering of this condition group, produced by a {@link SimpleRulePrinter}.
     * 
     * @return
     *         the simple rendering of this condition group.
     */
    @Override
    public String toString() {
        return this.print(new SimpleRulePrinter());
    }

    /**
     * Returns a JSON rendering of this condition group, produced by a {@link JSONRulePrinter}.
     * 
     * @return
     *         the JSON rendering of this condition group.
     */
    public String getJSONString() {
        return this.print(new JSONRulePrinter());
    }
}
