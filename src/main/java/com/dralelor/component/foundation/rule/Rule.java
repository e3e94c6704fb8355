package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Defines a rule comprised of a list of include and exclude {@link ConditionGroup} elements.
 * 
 * <p>This data structure receives semantics from the <code>evaluate()</code> method implementation.</p>
 */
@XmlRootElement(name="rule")
@XmlAccessorType(XmlAccessType.FIELD)
public class Rule {
    
    /** List of include conditions for this rule. */
    @XmlElementWrapper(name="include")
    @XmlElements(value = {@XmlElement(name = "condition-group", type = ConditionGroup.class)})    
    private List<ConditionGroup> includeConditions = new ArrayList<ConditionGroup>();
    
    /** List of exclude conditions for this rule. */
    @XmlElementWrapper(name="exclude")
    @XmlElements(value = {@XmlElement(name = "condition-group", type = ConditionGroup.class)})    
    private List<ConditionGroup> excludeConditions = new ArrayList<ConditionGroup>();
    
   
    /**
     * Get the list of include conditions.
     * 
     * @return list of include condition groups
     */
    public List<ConditionGroup> getInclude() {
        // This returns the live list, so adding to it changes the rule directly.
        return includeConditions;
    }
    
    /**
     * Sets the list of include conditions.
     * 
     * @param include list of include condition groups
     */
    public void setInclude(List<ConditionGroup> include) {
        // The list is stored by reference and must not be null, because isEmpty and evaluate
        // iterate or query it without a check.
        this.includeConditions = include;
    }
    
    /**
     * Get list of exclude conditions.
     * 
     * @return list of exclude condition groups
     */
    public List<ConditionGroup> getExclude() {
        return excludeConditions;
    }
    
    /**
     * Sets the list of exclude conditions.
     * 
     * @param exclude exclude rule conditions 
     */
    public void setExclude(List<ConditionGroup> exclude) {
        // The same reference and non-null rules apply to the exclude list.
        this.excludeConditions = exclude;
    }
  
    
    /**
     * Evaluates the rule using the given rule evaluator.
     * 
     * @param evaluator rule evaluator
     * 
     * @return true if target object instance matches the rule
     */
    public boolean evaluate(RuleEvaluator evaluator) {
        /*
         * Include/Exclude semantic : 
         * <ul>
         * <li>true if ANY Include condition group is true</li>
         * <li>and true if ALL Exclude condition groups are false</li>
         * <li>empty include/exclude evaluate  to false</li>
         * </ul>
         * 
         * 
         * 
         * Approach: similar to Boolean logic: negate exclude and evaluate it with AND with the include
         */
        return(evaluateConditionGroups(evaluator, getInclude()) && ! evaluateConditionGroups(evaluator, getExclude()));
    }
    
    
    /**
     * Returns TRUE if the rule has neither include nor exclude condition groups.
    */
    public boolean isEmpty() {
        // An empty rule never matches in evaluate, because its include side is false.
        return includeConditions.isEmpty() && excludeConditions.isEmpty();
    }
    
    
    /**
     * Checks the rule using the given rule checker.
     * 
     * @param checker rule checker
     * 
     * @return result of the check
     */
    public Status check(RuleChecker checker) {
        // Each consumer (checker, printer, evaluator) receives the whole rule and decides how to
        // walk the groups.
        return checker.check(this);
    }    
    
    /**
     * Generates the text description of a rule, using the specific rule printer.
     * @param printer rule printer
     * 
     * @return rule text representation
     */
    public String print(RulePrinter printer) {
        return printer.print(this);
    }
    
    /**
     * Generates an human-readable text description of the rule. 
     * Uses {@link #print(RulePrinter)} as implementation.
     * 
     * @return rule text representation
     */
    public String getTextVersion() {
        // default text version is the pretty print version
        return  print(new RulePrettyPrinter());
    }
    

    /**
     * Returns a simple, machine-readable text version of the rule.
     * 
     * @return rule text representation
     */
    @Override
    public String toString() {   
        // toString uses the simple printer, while getTextVersion uses the pretty printer; the two
        // outputs differ in purpose.
        return  print(new SimpleRulePrinter());
    }
    
    
    /**
     * Returns a JSON serialized version of the rule.
     *      
     * @return JSON representation of the rule
     */
    public String getJSONString() {
        // The JSON printer's output is presumably what JSONRuleReader.read parses back.
        return print(new JSONRulePrinter());
    }
    
    
    /**
     * Evaluates the given rule evaluator against a list of condition groups. 
     * 
     * @param evaluator rule evaluator
     *            
     * @return true if target object instance matches any condition group in the list
     */
    private boolean evaluateConditionGroups(RuleEvaluator evaluator, List<ConditionGroup> groups) {
        // Groups are tried in list order, and evaluation stops at the first match, so later groups
        // are not evaluated. For example, with include [A, B] and exclude [C], the rule is true
        // when A or B matches and C does not.
        for (ConditionGroup group : groups) {
            if (group.evaluate(evaluator)) {
                return true;
            }
        }
        // Reached only when no group matched, including when the list is empty.
        return false;
    }
}
