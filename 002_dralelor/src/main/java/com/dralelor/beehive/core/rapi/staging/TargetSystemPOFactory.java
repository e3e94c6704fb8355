package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.orm.capi.common.FindMode;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The Class TargetSystemPOFactory.
 */
public class TargetSystemPOFactory extends Factory
{
    /** @deprecated */
    public static final String FACTORY_NAME = "com.dralelor.beehive.core.rapi.staging.TargetSystemPO";

    /**
     * Instantiates a new target system po factory.
     * 
     * @param engine the engine
     * @param classDescription the class description
     */
    public TargetSystemPOFactory(ORMEngine engine, ClassDescription classDescription)
    {
        super(engine, classDescription);
        // As in the value factory, these static descriptors are shared by every TargetSystemPO and
        // are overwritten each time a factory is constructed.
        TargetSystemPO.UUIDAttribute = classDescription.getAttributeDescription("UUID");
        TargetSystemPO.domainIDAttribute = classDescription.getAttributeDescription("domainID");
        TargetSystemPO.ocaAttribute = classDescription.getAttributeDescription("oca");
        // creationDate and serverGroup are resolved here, but neither create overload below
        // assigns them.
        TargetSystemPO.creationDateAttribute = classDescription.getAttributeDescription("creationDate");
        TargetSystemPO.nameAttribute = classDescription.getAttributeDescription("name");
        TargetSystemPO.clusterIDAttribute = classDescription.getAttributeDescription("clusterID");
        TargetSystemPO.webServerUrlAttribute = classDescription.getAttributeDescription("webServerUrl");
        TargetSystemPO.serverGroupAttribute = classDescription.getAttributeDescription("serverGroup");
        TargetSystemPO.versionNumberAttribute = classDescription.getAttributeDescription("versionNumber");

        /*
         * Initialize relations
         */
        TargetSystemPO.attributeValuesRelation = classDescription.getRelationDescription("attributeValues");
    }

    /**
     * Creates a new TargetSystemPO.
     *
     * @param UUID the UUID
     * @param domainID the domain ID
     * @param name the name
     * @param clusterID the cluster ID
     * @param webServerUrl the web server URL
     * @param versionNumber the version number
     * @return a new TargetSystemPO
     */
    public TargetSystemPO create(String UUID, String domainID, String name, String clusterID, String webServerUrl, String versionNumber)
    {
        // create a primary key
        TargetSystemPOKey key = new TargetSystemPOKey(UUID);
        // The caller supplies the UUID. If it matches an existing object, the outcome depends on
        // the persistence manager.
        TargetSystemPO instance = (TargetSystemPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
        instance.setAttributeValue(TargetSystemPO.domainIDAttribute, domainID);
        instance.setAttributeValue(TargetSystemPO.nameAttribute, name);
        instance.setAttributeValue(TargetSystemPO.clusterIDAttribute, clusterID);
        instance.setAttributeValue(TargetSystemPO.webServerUrlAttribute, webServerUrl);
        instance.setAttributeValue(TargetSystemPO.versionNumberAttribute, versionNumber);
        // All scalar attributes are assigned before postCreate, so postCreate observes a fully
        // populated object.
        instance.postCreate();
        return instance;
    }

    /**
     * Creates a new TargetSystemPO.
     *
     * @param domain the domain
     * @param name the name
     * @param clusterID the cluster ID
     * @param webServerUrl the web server URL
     * @param versionNumber the version number
     * @return a new TargetSystemPO
     */
    public TargetSystemPO create(Domain domain, String name, String clusterID, String webServerUrl, String versionNumber)
    {
        // This overload generates a fresh UUID and takes only the domain's UUID. A null domain
        // throws NullPointerException before anything is created.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), name, clusterID, webServerUrl, versionNumber);
    }

    /**
     * Removes a TargetSystemPO by key.
     * 
     * @param key the TargetSystemPO primary Key
     */
    public void remove(TargetSystemPOKey key)
    {
        // A missing key makes remove do nothing; no exception is thrown.
        TargetSystemPO object = getObjectByPrimaryKey(key);
        if (object != null)
        {
            object.remove();
        }
    }

    /**
     * Find a TargetSystemPO by key.
     * 
     * @param key the TargetSystemPO primary Key
     * @return the found TargetSystemPO
     * @exception FinderException the element can't be found
     * @deprecated Use getObjectByPrimaryKey with same signature.
     */
    public TargetSystemPO findByPrimaryKey(TargetSystemPOKey key) throws FinderException
    {
        // The deprecated finder reports absence through a FinderException, while
        // getObjectByPrimaryKey reports it as null.
        return (TargetSystemPO) super.findByPrimaryKeyObject(key);
    }

    /**
     * Gets a TargetSystemPO by key.
     * 
     * @param key the TargetSystemPO primary Key
     * @return the TargetSystemPO
     */
    public TargetSystemPO getObjectByPrimaryKey(TargetSystemPOKey key)
    {
        return (TargetSystemPO) super.getObjectByPrimaryKeyObject(key);
    }

    /**
     * Find a TargetSystemPO by key and with a specified find mode.
     * 
     * @param key the TargetSystemPO primary Key
     * @param mode the specified find mode
     * @return the found TargetSystemPO
     * @exception FinderException the element can't be found
     * @deprecated Use getObjectByPrimaryKey with same signature.
     */
    public TargetSystemPO findByPrimaryKey(TargetSystemPOKey key, FindMode mode) throws FinderException
    {
        return (TargetSystemPO) super.findByPrimaryKeyObject(key, mode);
    }

    /**
     * Gets a TargetSystemPO by key and with a specified find mode.
     * 
     * @param key the TargetSystemPO primary Key
     * @param mode the specified find mode
     * @return the TargetSystemPO
     */
    public TargetSystemPO getObjectByPrimaryKey(TargetSystemPOKey key, FindMode mode)
    {
        return (TargetSystemPO) super.getObjectByPrimaryKeyObject(key, mode);
    }

    /**
     * Find target systems by DomainID.
     *
     * @param value the domainID
     * @return an enumeration of target systems
     * @deprecated Use getObjectsByDomainID with same signature.
     */
    public Enumeration findByDomainID(String value)
    {
        // This wraps the collection lookup, so the enumeration reflects the collection as it was
        // fetched at call time.
        return Collections.enumeration(getObjectsByDomainID(value));
    }

    /**
     * Finds target systems by domainID.
     *
     * @param value the domainID
     * @return a collection of target systems.
     */
    public Collection getObjectsByDomainID(String value)
    {
        // Domain ID is not unique, so any number of target systems may come back, including none.
        return getEngine().getPersistenceManager().getObjectsByAttribute(value, TargetSystemPO.domainIDAttribute, getClassDescription());
    }

    /**
     * Finds a target system by name.
     *
     * @param value the name
     * @return an enumeration of the target system
     * @deprecated Use getObjectsByName with same signature.
     */
    public Enumeration findByName(String value)
    {
        // The result is a collection even for a single name, because the name attribute is not
        // enforced unique here.
        return Collections.enumeration(getObjectsByName(value));
    }

    /**
     * Finds a target system by name.
     * 
     * @param value the name
     * @return a collection of the target system
     */
    public Collection getObjectsByName(String value)
    {
        return getEngine().getPersistenceManager().getObjectsByAttribute(value, TargetSystemPO.nameAttribute, getClassDescription());
    }

    /**
     * Finds target systems by clusterID.
     *
     * @param value the cluster ID
     * @return an enumeration of target systems
     * @deprecated Use getObjectsByClusterID with same signature.
     */
    public Enumeration findByClusterID(String value)
    {
        return Collections.enumeration(getObjectsByClusterID(value));
    }

    /**
     * Finds target systems by clusterID.
     *
     * @param value the cluster ID
     * @return an collection of target systems
     */
    public Collection getObjectsByClusterID(String value)
    {
        // Cluster ID is a plain attribute match. A null value is passed straight to the
        // persistence manager.
        return getEngine().getPersistenceManager().getObjectsByAttribute(value, TargetSystemPO.clusterIDAttribute, getClassDescription());
    }

}
