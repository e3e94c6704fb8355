package com.dralelor.beehive.core.capi.domain;

/**
 * Defines common constants for DomainInstance implementations.
 * 
 */
public interface DomainConstants
{

    // DOMAIN TYPE CODES =================================================================

    // System Domain
    int SYSTEM_DOMAIN_BIT = 4;

    /** stored if DomainInstance object represents a Site. */
    int SITE_BIT = 2;

    /** stored if DomainInstance object represents a Unit. */
    int UNIT_BIT = 1;

    // STATUS ============================================================================

    int STATUS_LIVE = 1;

    /**
     * Status codes are used as plain ints; values must stay distinct.
     */
    int STATUS_MAINTENANCE = 2;

    int STATUS_DISABLED = 3;

    int STATUS_TOBEDELETED = 4;

    // NAMING ============================================================================

    /** The name which is unique to the system domain. */
    String SYSTEM_DOMAIN_NAME = "system";

    /** The name which is unique to the root site. */
    String ROOT_SITE_NAME = "root";

    // LEOA ============================================================================

    /** The name of the DomainInstance Properties */
    String DOMAIN_LEOA_DISPLAYNAME = "displayName";

    String DOMAIN_LEOA_DESCRIPTION = "description";

    // Cartridges
    String CARTRIDGES = "Cartridges";

    /**
     * Keys for cartridge lists that are stored as strings joined with CARTRIDGE_LIST_DELIMITER,
     * for example "a:b:c".
     */
    String CUSTOM_CARTRIDGES_PREFIX = "CustomCartridgesPrefix";

    String CUSTOM_CARTRIDGES_SUFFIX = "CustomCartridgesSuffix";

    String SYSTEM_CARTRIDGES_SUFFIX = "SystemCartridgesSuffix";

    String CARTRIDGE_LIST_DELIMITER = ":";

    // page caching
    String PAGE_CACHING_ALLOWED = "PageCachingAllowed";

    // static content max. age
    String STATIC_CONTENT_MAX_AGE = "StaticContentMaxAge";

    // supported roles
    int ROLE_DOMAIN1 = 1;

    int ROLE_DOMAIN2 = 2;

}
