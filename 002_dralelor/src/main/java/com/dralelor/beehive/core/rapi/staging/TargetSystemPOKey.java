package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPOKey;

/**
 * This is the primary key of TargetSystemPO: a single UUID inherited from ExtensibleObjectPOKey.
 */
public class TargetSystemPOKey extends ExtensibleObjectPOKey
{
    /**
     * Changing this value breaks deserialization of keys stored earlier.
     */
    private static final long serialVersionUID = 1811645448L;

    /**
     * Instantiates a TargetSystemPO primary key.
     */
    public TargetSystemPOKey()
    {
        super();
    }

    /**
     * Instantiates a TargetSystemPO PO primary key with the given uuid.
     *
     * @param paramValUUID the uuid
     */
    public TargetSystemPOKey(String paramValUUID)
    {
        super(paramValUUID);
    }

}
