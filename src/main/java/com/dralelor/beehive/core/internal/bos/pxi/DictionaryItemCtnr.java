package com.dralelor.beehive.core.internal.bos.pxi;

import java.io.Serializable;

/**
 * Serializable entry of a halted pipeline's dictionary, transferred through the PXI service.
 */
public class DictionaryItemCtnr implements Serializable
{
    /** Class version UID */
    private static final long serialVersionUID = 1L;

    /** the dictionary key */
    private String itemKey;

    /** the class name of the value */
    private String itemType;

    /** the value as text */
    private String toStringValue;

    /** the members of the value, null if it has none */
    private DictionaryItemMemberCtnr[] itemMembers;

    /**
     * Creates an empty container, filled through the setters.
     */
    public DictionaryItemCtnr()
    {
    }

    /**
     * @return the dictionary key
     */
    public String getItemKey()
    {
        return this.itemKey;
    }

    /**
     * @param itemKey the dictionary key
     */
    public void setItemKey(String itemKey)
    {
        // Keys are stored as given; getDictionaryContents does not check them for duplicates.
        this.itemKey = itemKey;
    }

    /**
     * @return the class name of the value
     */
    public String getItemType()
    {
        return this.itemType;
    }

    /**
     * @param itemType the class name of the value
     */
    public void setItemType(String itemType)
    {
        this.itemType = itemType;
    }

    /**
     * @return the value as text
     */
    public String getToStringValue()
    {
        return this.toStringValue;
    }

    /**
     * @param toStringValue the value as text
     */
    public void setToStringValue(String toStringValue)
    {
        this.toStringValue = toStringValue;
    }

    /**
     * @return the members of the value, null if it has none
     */
    public DictionaryItemMemberCtnr[] getItemMembers()
    {
        // The stored array itself is returned, not a copy, so changing its elements changes this
        // container.
        return this.itemMembers;
    }

    /**
     * @param itemMembers the members of the value, null if it has none
     */
    public void setItemMembers(DictionaryItemMemberCtnr[] itemMembers)
    {
        // getDictionaryContents leaves this unset for debugger items without a member array but
        // sets an empty array for items with zero members, so null and empty mean different
        // things.
        this.itemMembers = itemMembers;
    }
}
