package com.dralelor.beehive.core.internal.bos.domain;

import java.io.Serializable;

/**
 * RelationDefinitionCtnr is the web service container,
 * 
 */
public class RelationDefinitionCtnr implements Serializable
{
    /**
     * Changing this value makes previously serialized instances fail to deserialize; the fields
     * are public and carry no checks, so cardinality is stored as given.
     */
    private static final long serialVersionUID = 1946412097;

    /**
     * name construct,
     */
    public String name;

    /**
     * source role displayName construct,
     */
    public String sourceRoleDisplayName;

    /**
     * target role displayName construct,
     */
    public String targetRoleDisplayName;

    /**
     * description construct,
     */
    public String description;

    /**
     * displayName construct,
     */
    public String displayName;

    /**
     * cardinality construct,
     */
    public int cardinality;
}
