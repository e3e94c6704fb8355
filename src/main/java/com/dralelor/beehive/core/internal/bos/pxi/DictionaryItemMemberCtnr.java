package com.dralelor.beehive.core.internal.bos.pxi;

import java.io.Serializable;

/**
 * Serializable member of a pipeline dictionary item, transferred through the PXI service.
 */
public class DictionaryItemMemberCtnr implements Serializable
{
    /** Class version UID */
    private static final long serialVersionUID = 1L;

    /** the name of the member */
    private String memberName;

    /** the value of the member as text */
    private String memberValue;

    /**
     * Creates an empty container, filled through the setters.
     */
    public DictionaryItemMemberCtnr()
    {
    }

    /**
     * @return the name of the member
     */
    public String getMemberName()
    {
        return this.memberName;
    }

    /**
     * @param memberName the name of the member
     */
    public void setMemberName(String memberName)
    {
        // getDictionaryContents fills name and value straight from the debugger member, one
        // container per member, in the debugger's order.
        this.memberName = memberName;
    }

    /**
     * @return the value of the member as text
     */
    public String getMemberValue()
    {
        return this.memberValue;
    }

    /**
     * @param memberValue the value of the member as text
     */
    public void setMemberValue(String memberValue)
    {
        // A null value is stored as is; nothing here converts or trims the text.
        this.memberValue = memberValue;
    }
}
