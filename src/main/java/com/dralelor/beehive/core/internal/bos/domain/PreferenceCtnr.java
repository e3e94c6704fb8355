package com.dralelor.beehive.core.internal.bos.domain;

import java.io.Serializable;

/**
 * A container to transport a preference value.
 */

public class PreferenceCtnr implements Serializable
{

	private static final long serialVersionUID = 1946412097L;
	
	public String preferenceName;
    
    public String value;
    
    /**
     * 1 means int, 2 means double and 3 means string; value holds its text form.
     */
    public int valueType;

}
