package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.orm.capi.common.FindMode;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

/**
 * The Class TargetSystemPOAttributeValuePOFactory.
 */
public class TargetSystemPOAttributeValuePOFactory extends Factory
{
    /** @deprecated */
    public static final String FACTORY_NAME = "com.dralelor.beehive.core.rapi.staging.TargetSystemPOAttributeValuePO";

    /**
     * Instantiates a new TargetSystemPOAttributeValuePO factory.
     *
     * @param engine
     *            the engine
     * @param classDescription
     *            the class description
     */
    public TargetSystemPOAttributeValuePOFactory(ORMEngine engine, ClassDescription classDescription)
    {
        super(engine, classDescription);
        // The constructor publishes the attribute descriptions into static fields of
        // TargetSystemPOAttributeValuePO, so creating a second factory overwrites them for every
        // instance. The entity code reads these fields, so a factory must be constructed before
        // any value object touches them.
        TargetSystemPOAttributeValuePO.ownerIDAttribute = classDescription.getAttributeDescription("ownerID");
        TargetSystemPOAttributeValuePO.nameAttribute = classDescription.getAttributeDescription("name");
        TargetSystemPOAttributeValuePO.localeIDAttribute = classDescription.getAttributeDescription("localeID");
        TargetSystemPOAttributeValuePO.idxAttribute = classDescription.getAttributeDescription("idx");
        TargetSystemPOAttributeValuePO.localizedFlagAttribute = classDescription.getAttributeDescription("localizedFlag");
        TargetSystemPOAttributeValuePO.typeAttribute = classDescription.getAttributeDescription("type");
        TargetSystemPOAttributeValuePO.intValueAttribute = classDescription.getAttributeDescription("intValue");
        TargetSystemPOAttributeValuePO.doubleValueAttribute = classDescription.getAttributeDescription("doubleValue");
        TargetSystemPOAttributeValuePO.stringValueAttribute = classDescription.getAttributeDescription("stringValue");
        TargetSystemPOAttributeValuePO.textValueAttribute = classDescription.getAttributeDescription("textValue");
        TargetSystemPOAttributeValuePO.dateValueAttribute = classDescription.getAttributeDescription("dateValue");
        TargetSystemPOAttributeValuePO.ocaAttribute = classDescription.getAttributeDescription("oca");

        /*
         * Initialize relations
         */
        TargetSystemPOAttributeValuePO.ownerRelation = classDescription.getRelationDescription("owner");
    }

    /**
     * Creates a new TargetSystemPOAttributeValuePO.
     *
     * @param name
     *            the name of the value
     * @param localeID
     *            the locale ID
     * @param idx
     *            the index within the set of all values for the name and locale ID
     * @param type
     *            the type of the value
     * @param owner
     *            the owner TargetSystemPO
     * @return a new TargetSystemPOAttributeValuePO
     */
    public TargetSystemPOAttributeValuePO create(String name, String localeID, int idx, int type, TargetSystemPO owner)
    {
        // create a primary key
        String ownerID = owner.getUUID();
        // The primary key is made up of owner UUID, name, locale ID and index. Two calls with the
        // same four values build the same key, and what createObject then does is left to the
        // persistence manager.
        TargetSystemPOAttributeValuePOKey key = new TargetSystemPOAttributeValuePOKey(ownerID, name, localeID, idx);
        TargetSystemPOAttributeValuePO instance = (TargetSystemPOAttributeValuePO) getEngine().getPersistenceManager().createObject(key,
                        getClassDescription());
        // Only the type is stored at creation. The typed value columns (int, double, string, text,
        // date) and the localized flag stay unset until the caller fills them.
        instance.setAttributeValue(TargetSystemPOAttributeValuePO.typeAttribute, new Integer(type));
        // The owner relation is linked after the key is built. ownerID in the key comes from
        // owner.getUUID() above, so a null owner fails before createObject is ever reached.
        instance.setRelatedObject(TargetSystemPOAttributeValuePO.ownerRelation, owner);
        // postCreate runs last, so it sees the type and the owner relation already set.
        instance.postCreate();
        return instance;
    }

    /**
     * Removes a TargetSystemPOAttributeValuePO by key.
     *
     * @param key
     *            the TargetSystemPOAttributeValuePO primary Key
     */
    public void remove(TargetSystemPOAttributeValuePOKey key)
    {
        // Removing a key that is not present is a silent no-op, because the lookup returns null
        // instead of throwing.
        TargetSystemPOAttributeValuePO object = getObjectByPrimaryKey(key);
        if (object != null)
        {
            object.remove();
        }
    }

    /**
     * Find a TargetSystemPOAttributeValuePO by key.
     *
     * @param key
     *            the TargetSystemPOAttributeValuePO primary Key
     * @return the found TargetSystemPOAttributeValuePO
     * @exception FinderException
     *                the element can't be found
     * @deprecated Use getObjectByPrimaryKey with same signature.
     */
    public TargetSystemPOAttributeValuePO findByPrimaryKey(TargetSystemPOAttributeValuePOKey key) throws FinderException
    {
        // This is the throwing variant; a missing object surfaces as a FinderException instead of
        // null.
        return (TargetSystemPOAttributeValuePO) super.findByPrimaryKeyObject(key);
    }

    /**
     * Gets a TargetSystemPOAttributeValuePO by key.
     *
     * @param key
     *            the TargetSystemPOAttributeValuePO primary Key
     * @return the TargetSystemPOAttributeValuePO
     */
    public TargetSystemPOAttributeValuePO getObjectByPrimaryKey(TargetSystemPOAttributeValuePOKey key)
    {
        // The cast relies on the class description of this factory producing
        // TargetSystemPOAttributeValuePO instances.
        return (TargetSystemPOAttributeValuePO) super.getObjectByPrimaryKeyObject(key);
    }

    /**
     * Find a TargetSystemPOAttributeValuePO by key and with a specified find mode.
     *
     * @param key
     *            the TargetSystemPOAttributeValuePO primary Key
     * @param mode
     *            the specified find mode
     * @return the found TargetSystemPOAttributeValuePO
     * @exception FinderException
     *                the element can't be found
     * @deprecated Use getObjectByPrimaryKey with same signature.
     */
    public TargetSystemPOAttributeValuePO findByPrimaryKey(TargetSystemPOAttributeValuePOKey key, FindMode mode) throws FinderException
    {
        return (TargetSystemPOAttributeValuePO) super.findByPrimaryKeyObject(key, mode);
    }

    /**
     * Gets a TargetSystemPOAttributeValuePO by key and with a specified find mode.
     *
     * @param key
     *            the TargetSystemPOAttributeValuePO primary Key
     * @param mode
     *            the specified find mode
     * @return the TargetSystemPOAttributeValuePO
     */
    public TargetSystemPOAttributeValuePO getObjectByPrimaryKey(TargetSystemPOAttributeValuePOKey key, FindMode mode)
    {
        return (TargetSystemPOAttributeValuePO) super.getObjectByPrimaryKeyObject(key, mode);
    }
}
