/*
 * Enumerates audit categories with distinct power-of-two IDs, from 1 for CATALOG to 256 for URL,
 * and resolves a stored ID back to its constant.
 */
package com.dralelor.beehive.core.capi.audit;

public enum AuditCategoryType implements AuditConstants
{
    CATALOG(1),
    PRICEBOOK(2),
    INVENTORY(4),
    CONTENT(8),
    MARKETING(16),
    METADATA(32),
    PREFERENCE(64),
    SEARCH(128),
    URL(256);

    private int typeID;

    AuditCategoryType(int type)
    {
        this.typeID = type;
    }

    public int getID()
    {
        return typeID;
    }

    /**
     * Unknown IDs, including summed values such as 3, return null.
     */
    public static AuditCategoryType valueOf(int categoryID)
    {
        for (AuditCategoryType a : values())
        {
            if (a.typeID == categoryID)
            {
                return a;
            }
        }
        return null;
    }
}
