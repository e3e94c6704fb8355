package com.dralelor.beehive.core.internal.bos.domain;

import java.io.Serializable;

/**
 * RelationCtnr is the web service container,
 * 
 */
public class RelationCtnr implements Serializable
{
    /**
     * Changing this value makes previously serialized instances of this class fail to deserialize.
     */
    private static final long serialVersionUID = 1946412097;

    /**
     * relationName construct,
     */
    public String relationName;

    /**
     * source domain ID construct,
     */
    public String sourceDomainID;

    /**
     * target domain ID construct,
     */
    public String targetDomainID;
}
