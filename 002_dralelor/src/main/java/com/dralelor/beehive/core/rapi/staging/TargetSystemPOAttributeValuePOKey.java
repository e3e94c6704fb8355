package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.domain.AttributeValuePOKey;

/**
 * This is the primary key of an attribute value row, and it adds no fields to AttributeValuePOKey.
 * Equality and serialization come from the superclass.
 */
public class TargetSystemPOAttributeValuePOKey extends AttributeValuePOKey
{
    /**
     * Changing this value makes previously serialized keys unreadable.
     */
    private static final long serialVersionUID = 1970374859L;

    /**
     * Instantiates a TargetSystemPOAttributeValuePO primary key.
     */
    public TargetSystemPOAttributeValuePOKey()
    {
        // The no-argument form leaves all key parts unset; it exists for frameworks that
        // instantiate keys reflectively.
        super();
    }

    /**
     * Instantiates a TargetSystemPOAttributeValuePO primary key with the given owner TargetSystemPO UUID, value name, value locale id, and value index within multi-valued attribute.
     *
     * @param paramValOwnerID
     *            the owner TargetSystemPO UUID
     * @param paramValName
     *            the name of the DomainType attribute/field
     * @param paramValLocaleID
     *            the locale iso code for the DomainType attribute/field
     * @param paramValIdx
     *            the index within a set of values for a multi-valued attribute/field
     */
    public TargetSystemPOAttributeValuePOKey(String paramValOwnerID, String paramValName, String paramValLocaleID, int paramValIdx)
    {
        super(paramValOwnerID, paramValName, paramValLocaleID, paramValIdx);
    }

}
