package com.dralelor.beehive.core.capi.domain;

/**
 * The primary key of an extensible persistent object: its UUID, as for every persistent object.
 */
public class ExtensibleObjectPOKey extends PersistentObjectPOKey
{
    /**
     * Changing this value makes keys serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Creates a key without a UUID; the ORM engine sets it.
     */
    public ExtensibleObjectPOKey()
    {
        super();
    }

    /**
     * Creates the key of the object with the given UUID.
     *
     * @param UUID the UUID
     */
    public ExtensibleObjectPOKey( String UUID )
    {
        super( UUID );
    }
}
