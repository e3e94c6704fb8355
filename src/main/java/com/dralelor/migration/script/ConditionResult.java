/*
 * Holds the outcome of one precondition check: the condition's display name, whether it failed,
 * and a detail string with the measured value.
 */
package com.dralelor.migration.script;

public class ConditionResult
{
    String condition;
    boolean fail;
    String details;

    public ConditionResult( String condition, boolean fail, String details )
    {
        this.condition = condition;
        this.fail = fail;
        this.details = details;
    }

    public boolean failed()
    {
        return fail;
    }

    public String getCondition()
    {
        return condition;
    }

    public String getDetails()
    {
        return details;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // For example, a failed "rows=3" check that counted 5 prints "[PRECONDITION] [rows=3]
        // [FAIL] - 5".
        return "[PRECONDITION] [" + condition + "] [" + ( fail ? "FAIL" : "PASS" ) + "] - " + details;
    }
}
