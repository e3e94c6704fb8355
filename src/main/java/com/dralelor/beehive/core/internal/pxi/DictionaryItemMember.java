package com.dralelor.beehive.core.internal.pxi;

import java.io.Serializable;

/**
 * A member of the state of a pipeline dictionary item as the debugger shows it: the name of a
 * field and the string form of its value.
 */
public class DictionaryItemMember implements Serializable
{
    /**
     * Fixed at 1 so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private final String memberName;
    private final String memberValue;

    /**
     * @param memberName the name of the member
     * @param memberValue the string form of the member's value
     */
    public DictionaryItemMember(String memberName, String memberValue)
    {
        this.memberName = memberName;
        this.memberValue = memberValue;
    }

    /**
     * @return the name of the member
     */
    public String getMemberName()
    {
        return memberName;
    }

    /**
     * @return the string form of the member's value
     */
    public String getMemberValue()
    {
        return memberValue;
    }

    @Override
    public String toString()
    {
        // The result renders as name=value; a null name or value shows as the text null.
        return memberName + "=" + memberValue;
    }
}
