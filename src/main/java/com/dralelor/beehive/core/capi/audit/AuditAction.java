/*
 * Enumerates four audited operations, each with a numeric ID, short label and description, and
 * maps stored IDs back to constants.
 */
package com.dralelor.beehive.core.capi.audit;

public enum AuditAction
{
    CREATE(1, "Create", "Object Creation"),
    UPDATE(2, "Update", "Object Attributes"),
    DELETE(4, "Delete", "Object Deletion"),
    REPLICATE(8, "Replicate", "Replikation");

    private final int actionID;
    private final String actionString;
    private final String actionDescription;

    AuditAction(int action, String actionString, String actionDescription)
    {
        this.actionID = action;
        this.actionString = actionString;
        this.actionDescription = actionDescription;
    }

    /**
     * Linear scan; an ID matching no constant, such as 3, yields null instead of an exception.
     */
    public static AuditAction valueOf(int actionID)
    {
        for (AuditAction a : values())
        {
            if (a.actionID == actionID)
            {
                return a;
            }
        }
        return null;
    }

    public int getID()
    {
        return actionID;
    }

    /**
     * True only for CREATE (1) and UPDATE (2).
     */
    public boolean requiresDetails()
    {
        return actionID <= 2;
    }

    /**
     * Gives the short label, e.g. "Create", not the constant name.
     */
    @Override
    public String toString()
    {
        return actionString;
    }

    public String getActionDescription()
    {
        return actionDescription;
    }
}
