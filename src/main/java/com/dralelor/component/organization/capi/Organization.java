package com.dralelor.component.organization.capi;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.profile.Profile;

/**
 * This interface represents the organization component. An organization consists of a collection of users. An
 * organization can be either B2B or System organization. This interface provides the methods to store the
 * organization related information and an interface to the users that belong to the organization.
 * 
 * There is a one to one mapping between an organization and the domain that represents the organization.
 * All user profiles that belong to an organization are located in that domain.
 * 
 * Both an OWNING domain and the ORGANIZATION domain can create an organization within the owning domain.
 * E.g. A SYSTEM organization can be created in the GLOBAL domain using the ORGANIZATION domain param and
 * B2B organization can be created either on the SITE or ORG domain using the OWNING domain param.
 */
public interface Organization extends ExtensibleObject {

    /**
     * Returns the domain that owns the organization.
     *
     * @return The domain that owns the organization. Either the GLOBAL domain or a SITE domain.
     */
    Domain getOwningDomain();

    /**
     * Returns the name of the organization in the default session locale.
     * @return name of the organization in the default session locale.
     */
    String getDisplayName();

    /**
     * Returns the name of the organization in a specific locale.
     * @param av The AVContext identifying the attribute valuation to be used
     * @return name of the organization in a specific requested locale.
     */
    String getDisplayName(AVContext av);

    /**
     * Writes the name of the organization in a specific AVContext. An ReservedNameException is thrown
     * if the provided name is already used by another object of the same domain.
     * 
     * @param name
     *            new name of the organization in a specific locale.
     * @param av the locale represented as AVContext.
     */
    void setDisplayName(String name, AVContext av);

    /**
     * Gets the description of the organization as object.
     * @return description of the organization as object.
     */
    String getDescription();

    /**
     * Gets the description of the organization in a specific locale.
     * @param av The AVContext identifying the attribute valuation to be used
     * @return Gets the description of the organization in a specific locale.
     */
    String getDescription(AVContext av);

    /**
     * Sets the description of the organization in a specific locale.
     * @param description the new description
     * @param av The AVContext identifying the attribute valuation to be used
     */
    void setDescription(String description, AVContext av);

    /**
     * Gets the organization id.
     * @return the organization id.
     */
    String getID();

    /**
     * Returns the type code of the organization.
     * 
     * @return the type code of the organization. Use the typecode to distinguish between a B2B and a system organization.
     */
    int getTypeCode();

    /**
     * Returns the state of the organization.
     * 
     * @return Either ORGANIZATION_STATE_ONLINE or ORGANIZATION_STATE_OFFLINE
     */
    int getState();

    /**
     * Sets the state of the organization. Only valid values (ORGANIZATION_STATE_ONLINE or ORGANIZATION_STATE_OFFLINE)
     * can be used as state identifier.
     * 
     * @param state either ORGANIZATION_STATE_ONLINE or ORGANIZATION_STATE_OFFLINE
     */
    void setState(Integer state);

    /**
     * Returns the domain that represents the organization.
     *
     * @return the domain that represents the organization.
     */
    Domain getOrganizationDomain();

    /**
     * Returns the public profile of an organization.
     * 
     * @return the public profile of an organization.
     */
    Profile getProfile();

    /**
     * Sets the public profile of an organization.
     *
     * @param profile the public profile of an organization. The profile is either public or private. A private
     *                profile is only accessible by merchant admins that are able to modify the organization.
     */
    void setProfile(Profile profile);
}
