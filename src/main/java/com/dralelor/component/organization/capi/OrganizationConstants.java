package com.dralelor.component.organization.capi;

/**
 * This interface defines the constants for the organization component like ORGANIZATION_STATE_ONLINE.
 */
public interface OrganizationConstants {
    //
    // general constants
    //
    /**
     * The OE base domain is fixed.
     */
    String SITES = "Sites";

    //
    // organization types - always use the defined constants!
    //

    /**
     * the type of a b2b enterprise organization.
     */
    int B2B_ENTERPRISE_ORGANIZATION_TYPECODE = 20;

    //
    // organization states
    //

    /**
     * State constant of an organization. An offline
     * organization is not visible.
     */
    int ORGANIZATION_STATE_OFFLINE = 0;

    /**
     * State constant of an organization. An online
     * organization is visible.
     */
    int ORGANIZATION_STATE_ONLINE = 1;

    /**
     * Name of the constant within the session that contains the uuid of the
     * currently used organization.
     */
    String SESSION_ORGANIZATION_UUID = "Session_Organization_Uuid";

    /**
     * Access role prefix for organization privileges.
     */
    String ORGANIZATION_ACCESS_ROLE = "AR_";

    /**
     * System access role prefix for organization privileges.
     */
    String ORGANIZATION_SYSTEM_ACCESS_ROLE = ORGANIZATION_ACCESS_ROLE + "SYSTEM_";
}
