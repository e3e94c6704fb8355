package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Superclass that serves as the common ancestor of all condition elements that build up a {@link Rule} hierarchy.
 * <p>
 * Evaluation, checking and printing are dispatched to a {@link RuleEvaluator}, {@link RuleChecker} or
 * {@link RulePrinter} so that the concrete condition type is resolved.
 */
@XmlTransient
public abstract class Condition {

    /**
     * Evaluates this condition using the given evaluator.
     *
     * @param ev
     *            the RuleEvaluator performing the comparison operation of the condition.
     *
     * @return
     *         The boolean result of processing the specified evaluation
     */
    public abstract boolean evaluate(final RuleEvaluator ev);

    /**
     * Renders this condition using the given printer.
     *
     * @param printer
     *            the RulePrinter translating the condition to a String.
     *
     * @see RulePrinter
     * 
     * @return
     *         the String resulting from performing the translation.
     */
    public abstract String print(final RulePrinter printer);

    /**
     * Performs a sanity check of this condition using the given checker.
     *
     * @param checker
     *            the RuleChecker performing the sanity check.
     *
     * @see RuleChecker
     *
     * @return
     *         the status of the check.
     */
    public abstract Status check(final RuleChecker checker);

    /**
     * Convenience accessor that calls the {@link #print(RulePrinter)} method on a pretty-printing instance of the
     * RulePrinter interface. The returned object information and formatting therefore differ from what results from
     * <code>this.toString()</code>.
     * 
     * @return
     *         pretty-print representation of this object
     */
    public String getTextVersion() {
        // A new printer is created on each call, so no printer state is shared between renderings.
        return this.print(new RulePrettyPrinter());
    }

    /**
     * Returns a simple rendering of this condition, produced by a {@link SimpleRulePrinter}.
     * 
     * @return
     *         the simple rendering of this condition.
     */
    @Override
    public String toString() {
        // toString() uses the simple printer, so its output differs from getTextVersion() and
        // getJSONString().
        return this.print(new SimpleRulePrinter());
    }

    /**
     * Returns a JSON rendering of this condition, produced by a {@link JSONRulePrinter}.
     * 
     * @return
     *         the JSON rendering of this condition.
     */
    public String getJSONString() {
        // May return null, because the JSON printer logs and returns null when a JSONException
        // occurs.
        return this.print(new JSONRulePrinter());
    }
}
