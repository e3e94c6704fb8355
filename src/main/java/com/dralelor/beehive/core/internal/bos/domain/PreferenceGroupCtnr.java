/*
 * Serializable carrier built by DomainServiceImpl.createPreferenceGroupCtnr; definitions holds
 * only the group's visible definitions, in iterator order, and displayName is localized.
 */
package com.dralelor.beehive.core.internal.bos.domain;

import java.io.Serializable;

/**
 * A container to transport a preference group.
 */

public class PreferenceGroupCtnr implements Serializable
{

	private static final long serialVersionUID = 1946412097L;
	
	public PreferenceDefinitionCtnr[] definitions;
    
    public String displayName;
    
    public String groupName;
    
    public String id;

    public int domainTypeMask;

}
