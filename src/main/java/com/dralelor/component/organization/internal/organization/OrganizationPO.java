/*
 * Represents an organization as a persistent object that carries two domain references: the
 * inherited domain (exposed as the owning domain) and its own organization domain ID attribute.
 * The overridden getDomain/setDomain/getDomainID family reads and writes the organization domain
 * ID rather than the inherited one. Profile, display name and description are not stored here;
 * each call resolves the organization domain through the DomainMgr and reads or writes that
 * domain. The static attribute accessors carry the actual field storage for ID, type code, state
 * and organization domain ID.
 */
package com.dralelor.component.organization.internal.organization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.component.organization.capi.Organization;

import java.util.List;

/**
 * Instances are meant to be created through OrganizationPOFactory, which sets the inherited domain
 * ID and calls postCreate.
 */
@ORMClass(factoryClass = OrganizationPOFactory.class)
public class OrganizationPO extends ExtensibleObjectPO implements Organization
{
    public static AttributeAccessor<String> ID;
    public static AttributeAccessor<Integer> typeCode;
    public static AttributeAccessor<Integer> state;

    /**
     * Maps the organization domain ID to a VARCHAR(28) column.
     */
    @ORMAttribute(columnType ="VARCHAR(28)")
    public static AttributeAccessor<String> organizationDomainID;

    /**
     * Audit records for this object are keyed by its ID attribute.
     */
    protected String createAuditID()
    {
        return getID();
    }

    protected List<AuditPath> createAuditPaths()
    {
        return AuditUtils.createAuditPath(this, this);
    }

    @Override
    public String getAlternativeUID()
    {
        return getID();
    }

    /**
     * A SystemException from the lookup is swallowed, so callers get null both for a missing
     * domain and for a failed lookup.
     */
    @Override
    public Domain getDomain()
    {
        try
        {
            return getOrganizationDomain();
        }
        catch (SystemException e)
        {
            return null;
        }
    }

    /**
     * Returns the organization domain ID, not the inherited owning domain ID; use getOwningDomain
     * for that one.
     */
    @Override
    public String getDomainID() throws SystemException
    {
        return LegacyUtils.safeGet(getOrganizationDomainID());
    }

    /**
     * The domain must be non-null; only a SystemException from getUUID is swallowed, in which case
     * the organization domain ID stays unchanged.
     */
    @Override
    public void setDomain(Domain domain)
    {
        try
        {
            setOrganizationDomainID(domain.getUUID());
        }
        catch (SystemException ignore) {}
    }

    @Override
    public void setDomainID(String domainID)
    {
        setOrganizationDomainID(domainID);
    }

    /**
     * Goes to the superclass setter because setDomain here is redirected to the organization
     * domain ID.
     */
    public void setOwningDomain(Domain owningDomain)
    {
        super.setDomain(owningDomain);
    }

    /**
     * Resolved from the inherited domain ID through the DomainMgr on every call.
     */
    @Override
    public Domain getOwningDomain() throws SystemException
    {
        return getDomainMgr().getDomainByUUID(super.getDomainID());
    }

    @Override
    public Domain getOrganizationDomain() throws SystemException
    {
        return getDomainMgr().getDomainByUUID(LegacyUtils.safeGet(getOrganizationDomainID()));
    }

    @Override
    public Profile getProfile() throws SystemException
    {
        return getDomainMgr().getProfile(getOrganizationDomain());
    }

    /**
     * Writes the profile ID onto the organization domain, so the change applies to that domain,
     * not to this object.
     */
    @Override
    public void setProfile(Profile profile) throws SystemException
    {
        getOrganizationDomain().setProfileID(profile.getProfileID());
    }

    /**
     * Display name and description getters and setters all delegate to the organization domain,
     * each triggering a fresh domain lookup.
     */
    @Override
    public String getDisplayName() throws SystemException
    {
        return getOrganizationDomain().getDisplayName();
    }

    @Override
    public String getDisplayName(AVContext context) throws SystemException
    {
        return getOrganizationDomain().getDisplayName(context);
    }

    @Override
    public void setDisplayName(String aDisplayName, AVContext context) throws SystemException
    {
        getOrganizationDomain().setDisplayName(aDisplayName, context);
    }

    @Override
    public String getDescription() throws SystemException
    {
        return getOrganizationDomain().getDescription();
    }

    @Override
    public String getDescription(AVContext context) throws SystemException
    {
        return getOrganizationDomain().getDescription(context);
    }

    @Override
    public void setDescription(String aDescription, AVContext context) throws SystemException
    {
        getOrganizationDomain().setDescription(aDescription, context);
    }

    /**
     * Looked up from the NamingMgr on each use rather than cached in a field.
     */
    private DomainMgr getDomainMgr() throws SystemException
    {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    @Override
    public String getID()
    {
        return ID.get(this);
    }

    public void setID(String aValue)
    {
        ID.set(this, aValue);
    }

    /**
     * The primitive getter goes through safeGet; use getTypeCodeObj when the boxed stored value is
     * needed.
     */
    @Override
    public int getTypeCode()
    {
        return typeCode.safeGet(this);
    }

    public void setTypeCode(Integer aValue)
    {
        typeCode.set(this, aValue);
    }

    public Integer getTypeCodeObj()
    {
        return typeCode.get(this);
    }

    @Override
    public int getState()
    {
        return state.safeGet(this);
    }

    @Override
    public void setState(Integer aValue)
    {
        state.set(this, aValue);
    }

    public Integer getStateObj()
    {
        return state.get(this);
    }

    public String getOrganizationDomainID()
    {
        return organizationDomainID.get(this);
    }

    public void setOrganizationDomainID(String aValue)
    {
        organizationDomainID.set(this, aValue);
    }
}
