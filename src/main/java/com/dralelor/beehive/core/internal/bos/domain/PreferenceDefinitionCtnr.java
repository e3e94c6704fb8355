/*
 * Serializable carrier filled by DomainServiceImpl.createPreferenceDefinitionCtnr; only
 * displayName and description are localized, and valueType uses the preference value-type codes.
 */
package com.dralelor.beehive.core.internal.bos.domain;

import java.io.Serializable;

/**
 * A container to transport a preference definition.
 */

public class PreferenceDefinitionCtnr implements Serializable
{

	private static final long serialVersionUID = 1946412097L;

	public String displayName;

    public String preferenceName;

    public String description;

    public String id;

    public String valueSet;

    public String defaultValue;

    public int valueType;

}
