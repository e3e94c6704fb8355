package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

import java.io.Serializable;

/**
 * Handle to a Persistent Object which can be used on a local level only 
 * (cluster, jvm or thread). The PO is fetched from the database in the current
 * context (private or shared storage).
 */
public class LocalPOHandle
    implements Serializable
{

    /** Factory name */
    private String factoryName;

    /** Primary key of the PO within the private or shared storage */
    private ORMObjectKey primaryKey;

    /**
     * Creates a new LocalPOHandle based on the factory name and the
     * primary key of the PO.
     *
     * @param factoryName
     *            factory name
     * @param primaryKey
     *            Primary key
     */
    public LocalPOHandle(String factoryName, ORMObjectKey primaryKey)
    {
        this.factoryName = factoryName;
        this.primaryKey = primaryKey;
    }

    /**
     * Returns the PO object to which this LocalPOHandle refers to.
     *
     * @return ORMObject Local PO or <code>null</code>
     */
    public ORMObject getPOObject()
    {
        // Returns null when the factory name is not registered; what the factory returns for an
        // unknown key is passed through unchanged.
        ORMObject object = null;

        // resolve factory
        Factory factory = NamingMgr.getInstance().lookupFactory(this.factoryName);
        if (factory != null)
        {
            object = factory.getObjectByPrimaryKey(this.primaryKey);
        }

        return object;
    }

    /**
     * Returns the name of the factory.
     * @return factoryName
     */
    public String getFactoryName()
    {
        return factoryName;
    }

    /**
     * Returns the primary key object of the PO.
     * @return primaryKey
     */
    public ORMObjectKey getPrimaryKey()
    {
        return primaryKey;
    }
}
