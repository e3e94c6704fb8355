package com.dralelor.component.organization.capi;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainNameNotUniqueException;
import com.dralelor.beehive.core.capi.domain.PersistentObject;

import java.util.Iterator;

/**
 * This manager is used to manage organizations and the users
 * that belong to it.
 */
public interface OrganizationMgr extends Manager {
    /**
     * This is the name under which the manager is looked up in the registry.
     */
    String REGISTRY_NAME = "OrganizationMgr";

    /**
     * Return the organization for an organization id.
     * 
     * @param  id        the organization id
     * @return           the Organization object
     */
    Organization getOrganizationByID(String id);

    /**
     * Return the organization for an organization UUID.
     * 
     * @param  uuid        The organization uuid
     * @return             A Organization object.
     */
    Organization getOrganizationByUUID(String uuid);

    /**
     * Remove an organization from the OME. All link
     * data between the organization and the user will be removed.
     * 
     * @param org
     *            The organization to be removed.
     */
    void removeOrganization(Organization org);

    /**
     * Create an organization within a domain. The organization domain representing the
     * organization is the same as the domain owning the organization.
     * A B2C organization is always created on the GLOBAL domain (owning site would not be appropriate since a B2C organization is not allowed
     * to exist on the SITE level). A ReservedIDException might occur if the same id is used
     * for multiple user groups.
     * 
     * @param  owningDomain
     *            the domain where this organization should be created on.
     * @param  id
     *            the id of the organization. The id may be used within an URL
     * param, for example: If
     *            <code>id</code> is equal to <code>my-organization</code>,
     *            then the organization page for my-organization is found with
     *            the URL /eShop/groups/my-organization.html
     * @param  type
     *            the type of organization to be created.
     * @return An Organization object.
     * @throws DomainNameNotUniqueException
     */
    Organization createOrganization(Domain owningDomain, String id, int type)
            throws DomainNameNotUniqueException;

    /**
     * Create an organization within a domain. The OrganizationDomain representing the organization can be different (e.g. anchored to the global domain) to the domain owning
     * the organization e.g. the users within the organization can be from different domains but the organization object is anchored to the site.
     * 
     * A B2C organization is always created on the GLOBAL domain (owning site would not be appropriate since a B2C organization is not allowed to
     * exist on the site level).
     * 
     * @param owningDomain
     *            the domain owning the organization. This domain manages the roles representing the organization.
     * @param organizationDomain
     *            the domain where the organization and all users within this organization are located.
     * @param id
     *            the id of the organization. The id may be used within an URL
     *            param.
     * @param type
     *            the type of organization to be created.
     * @return the newly created organization
     * @throws DomainNameNotUniqueException
     */
    Organization createOrganization(Domain owningDomain, Domain organizationDomain, String id, int type)
            throws DomainNameNotUniqueException;

    /**
     * Return all organization objects in owning domain.
     * 
     * @param domain
     *            the owning domain. Either the GLOBAL domain or a SITE domain.
     * @return all know organizations.
     */
    Iterator<? extends Organization> getOrganizations(Domain domain);

    /**
     * Return the organization that has the mapped domain.
     * 
     * @param organizationDomain a not null organization domain.
     * @return the organization from the domain.
     */
    Organization getOrganizationByOrganizationDomain(Domain organizationDomain);

    /**
     * This call should only be used to get the B2B organization the current user is logged into.
     * In all other cases you should try to get the organization through the domain the user belongs to.
     *
     * @param domain a not null organization domain.
     * @return the organization from the domain.
     */
    Organization getOrganizationBySite(Domain domain);

    /**
     * Returns the one organization which owns or is associated with the given object. For B2C profiles the call automatically returns null since B2C profiles are not
     * exclusive bind to one organization.
     * @param po The object to lookup.
     * @return Organization which the object belongs to or null if it does not belong to any organization or it is a B2C profile.
     */
    Organization getOrganizationForObject(PersistentObject po);

    /**
     * Updates the system role assignments of the provided organization. The method updates
     * the system roles based on the current organization state (all roles of an existing organization
     * will have a relation to the organization domain.)
     * 
     * @param org the organization which contains the most recent state of the organization
     */
    void updateSystemRoles(Organization org);
}
