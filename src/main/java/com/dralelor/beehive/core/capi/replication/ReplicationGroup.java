/*
 * Holds a replication group's id together with two maps: business unit types keyed by their
 * integer id and descriptions keyed by locale id. The add and remove methods write into these maps
 * by key, so the count methods report distinct keys rather than calls. Membership checks compare
 * ids, not object identity. The no-argument description lookup chooses a locale at call time:
 * first the current request's locale, then the system default from the locale manager.
 */
package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class ReplicationGroup implements Serializable
{
    /** Serialization key. */
    private static final long serialVersionUID = -4905326783694921632L;

    private String id;

    /**
     * @element-type BusinessUnitType
     */
    private final HashMap<Integer, BusinessUnitType> businessTypes = new HashMap<Integer, BusinessUnitType>();

    /**
     * @element-type com.dralelor.beehive.core.capi.replication.ReplicationGroupDesc
     */
    private final HashMap<String, ReplicationGroupDesc> replicationGroupDescs = new HashMap<String, ReplicationGroupDesc>();

    /**
     * Package-private, so only classes in this package, such as the XML codec that decodes groups,
     * can create instances.
     */
    ReplicationGroup()
    {
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public void addToBusinessTypes(BusinessUnitType value)
    {
        // Keyed by type id, so adding a second type with the same id replaces the first instead of
        // adding an entry.
        businessTypes.put(new Integer(value.getId()), value);
    }

    public void removeFromBusinessTypes(BusinessUnitType value)
    {
        businessTypes.remove(new Integer(value.getId()));
    }

    public Iterator<BusinessUnitType> getBusinessTypes()
    {
        return businessTypes.values().iterator();
    }

    public int getBusinessTypesCount()
    {
        return businessTypes.size();
    }

    public void addToReplicationGroupDescs(ReplicationGroupDesc value)
    {
        // One description per locale: a later description with the same locale id overwrites the
        // earlier one, and removal only needs a matching locale id.
        replicationGroupDescs.put(value.getLocaleId(), value);
    }

    public void removeFromReplicationGroupDescs(ReplicationGroupDesc value)
    {
        replicationGroupDescs.remove(value.getLocaleId());
    }

    public Iterator<ReplicationGroupDesc> getReplicationGroupDescs()
    {
        // Iterates the live map values in HashMap order, which is not tied to insertion order.
        return replicationGroupDescs.values().iterator();
    }

    public int getReplicationGroupDescsCount()
    {
        return replicationGroupDescs.size();
    }

    /**
     * Check if this replication group is assigned to a business unit type.
     * 
     * @param value The value.
     * @return <code>true</code> if replication group is assigned, <code>false</code> otherwise.
     */
    public boolean isAssignedToBusinessUnitType(BusinessUnitType value)
    {
        Iterator<BusinessUnitType> types = getBusinessTypes();
        while (types.hasNext())
        {
            BusinessUnitType type = types.next();
            // Matches on the int id, so a freshly built type with the same id counts as assigned;
            // value must be non-null whenever any type is stored.
            if (type.getId() == value.getId())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param locale The locale.
     * @return The description for the locale, or <code>null</code> if none exists.
     */
    public ReplicationGroupDesc getReplicationGroupDesc(LocaleInformation locale)
    {
        // Exact lookup by locale id with no fallback; locale must not be null.
        return replicationGroupDescs.get(locale.getLocaleID());
    }

    /**
     * Returns the description for the request locale, falling back to the default locale.
     *
     * @return The description, or <code>null</code> if none exists.
     */
    public ReplicationGroupDesc getReplicationGroupDesc()
    {
        // Order sets priority: if the request locale has no description but the default does, the
        // default one is returned; with neither, null.
        final LocaleInformation[] fallBackLocales = {getRequestLocale(), getDefaultLocale()};
        for (LocaleInformation locale : fallBackLocales)
        {
            // no current request yields no request locale
            if (locale == null)
            {
                continue;
            }
            ReplicationGroupDesc desc = getReplicationGroupDesc(locale);
            if (desc != null)
            {
                return desc;
            }
        }
        return null;
    }

    private static LocaleInformation getRequestLocale()
    {
        LocaleInformation requestLocale = null;
        // Outside a request there is no current request, so this yields null, which the loop above
        // skips.
        Request request = Request.getCurrent();
        if (request != null)
        {
            requestLocale = request.getLocale();
        }
        return requestLocale;
    }

    private static LocaleInformation getDefaultLocale()
    {
        // Resolves the manager by registry name on every call rather than caching it.
        LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
        return localeMgr.getDefaultLocale();
    }

}
