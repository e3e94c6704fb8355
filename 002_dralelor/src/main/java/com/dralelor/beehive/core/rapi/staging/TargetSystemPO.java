package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.domain.AttributeValuePOKey;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.description.RelationDescription;

import java.util.Collection;

/**
 * Fully managed raw data object for table TargetSystem.
 *
 */
public class TargetSystemPO extends ExtensibleObjectPO
{
    /**
     * Checks whether this system is an active one.
     * @return true, if the version of this system matches the local version
     */
    public boolean isActive()
    {
        // Delegates to the registered manager so version comparison has a single implementation.
        TargetSystemMgr mgr = (TargetSystemMgr)NamingMgr.getInstance().lookupManager(TargetSystemMgr.REGISTRY_NAME);
        return mgr.isActive(this);
    }

    /**
     * Returns the logical name for the system.
     * @return the logical name
     */
    public String getName()
    {
        // Missing attribute values are returned as an empty string, never null; the other string
        // getters follow the same rule.
        String value = (String)getAttributeValue(nameAttribute);
        return (value != null) ? value : "";

    }

    /**
     * Returns the cluster id of the system.
     * @return the cluster id
     */
    public String getClusterID()
    {
        String value = (String)getAttributeValue(clusterIDAttribute);
        return (value != null) ? value : "";

    }

    /**
     * Returns the URL for the live system.
     * @return the url for the live system.
     */
    public String getWebServerUrl()
    {
        String value = (String)getAttributeValue(webServerUrlAttribute);
        return (value != null) ? value : "";

    }

    /**
     * Sets the URL for the live system.
     * @param aValue the url for the live system.
     */
    public void setWebServerUrl(String aValue)
    {
        setAttributeValue(webServerUrlAttribute, aValue);
        onChange();
    }

    /**
     * Returns the optional server group of the system.
     * @return the server group
     */
    public String getServerGroup()
    {
        String value = (String)getAttributeValue(serverGroupAttribute);
        return (value != null) ? value : "";
    }

    /**
     * Sets the optional server group of the system.
     * @param aValue the server group
     */
    public void setServerGroup(String aValue)
    {
        setAttributeValue(serverGroupAttribute, aValue);
        onChange();
    }

    /**
     * Returns true, if the value of this field is not set.
     * @return true if not set, otherwise false
     */
    public boolean getServerGroupNull()
    {
        // The getters hide null as an empty string, so this is the only way to tell an unset
        // server group from an empty one.
        return (getAttributeValue(serverGroupAttribute) == null);
    }

    /**
     * Sets the value of this field to be not set.
     * @deprecated use setServerGroupNull() instead
     * @param aFlag if true, the value is set to null.
     * @see #setServerGroupNull()
     */
    @Deprecated
    public void setServerGroupNull(boolean aFlag)
    {
        // A false flag does nothing; it never restores a previous value.
        if (aFlag)
            setServerGroupNull();
    }

    /**
     * Sets the value of this field to be not set.
     * @see #setServerGroupNull( boolean )
     */
    public void setServerGroupNull()
    {
        setAttributeValue(serverGroupAttribute, null);
        onChange();
    }

    /**
     * Returns the version number of the system.
     *
     * @return the version number.
     */
    public String getVersionNumber()
    {
        String value = (String)getAttributeValue(versionNumberAttribute);
        return (value != null) ? value : "";

    }

    /**
     * Sets the version number of the system.
     *
     * @param aValue the version number.
     */
    public void setVersionNumber(String aValue)
    {
        setAttributeValue(versionNumberAttribute, aValue);
        onChange();
    }

    /**
     * Attribute values of this object are stored through the TargetSystem_AV value class and its
     * key.
     */
    protected Factory getAttributeValuePOFactory()
    {
        return (Factory)this.getFactory().getEngine().getFactory(TargetSystemPOAttributeValuePO.class);
    }

    protected AttributeValuePOKey getAttributeValuePOKey()
    {
        return new TargetSystemPOAttributeValuePOKey();
    }

    public Collection<TargetSystemPOAttributeValuePO> getAttributeValues() { return getRelatedObjects(attributeValuesRelation); }

    /**
     * Constructor.
     * @throws CreateException
     */
    public TargetSystemPO(ORMObjectFactory factory, TargetSystemPOKey key) throws CreateException
    {
        super(factory, key);
    }


    /**
     * Returns the full path name of the class.
     * @return the full path name of the class
     */
    public String getFactoryName()
    {
        return getClass().getName();
    }

    /**
     * Loads all attribute values of the Object.
     */
    @Deprecated
    public void load()
    {
        refresh();
    }

    /**
     * Will be called if any ORM relation changes.
     */
    @Override
    public void onChange()
    {
        super.onChange();
    }

    /**
     * These descriptions start out null and must be assigned before any getter or setter uses
     * them.
     */
    public static AttributeDescription nameAttribute = null;
    public static AttributeDescription clusterIDAttribute = null;
    public static AttributeDescription webServerUrlAttribute = null;
    public static AttributeDescription serverGroupAttribute = null;
    public static AttributeDescription versionNumberAttribute = null;

    public static RelationDescription attributeValuesRelation = null;

}
