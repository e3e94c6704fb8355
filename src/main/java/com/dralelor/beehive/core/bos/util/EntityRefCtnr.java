package com.dralelor.beehive.core.bos.util;

import java.io.Serializable;

/**
 * A reference ID is used to identify (reference) entities within a domain
 * than this container supplied with a domain ID.
 *
 */
public class EntityRefCtnr implements Serializable {
    /**
     * The ID constitutes the unique ID of the Entity within the database.
     */
    private String entityID = null;

    /**
     * The DomainID is set at an Entity if it is assigned to a Domain. In case it
     * is not assigned (empty string) it is either global or only assigned to a
     * type domain. This ID is always referring to an existing Domain.
     */
    private String domainID = null;

    /**
     * standard constructor
     *
     * @param anEntityID String
     * @param aDomainID  String
     */
    public EntityRefCtnr(String anEntityID, String aDomainID) {
        // Both ids are stored as passed, with no check against the domain or entity store.
        this.entityID = anEntityID;
        this.domainID = aDomainID;
    }

    /**
     * Return the EntityID
     *
     * @return String The EntityID of this entity or null
     */
    public String getEntityID() {
        return entityID;
    }

    /**
     * Return the DomainID
     *
     * @return String The DomainID of this entity or null
     */
    public String getDomainID() {
        return domainID;
    }

}
