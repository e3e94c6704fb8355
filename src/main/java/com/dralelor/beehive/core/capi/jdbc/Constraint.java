package com.dralelor.beehive.core.capi.jdbc;

import java.util.List;

/**
 * <code>Constraint</code> is a interface which should represent 
 * the knowledge about a constraint on a single table 
 * in the persistency layer.
 */
public interface Constraint
{

	/**
	 * Returns the names of all columns which contribute to 
	 * this <code>Constraint</code>.
	 */
	public List<String> getColumnNames();
	
	/**
	 * Returns the name of this <code>Constraint</code>.
	 */
	public String getName();
	
	/**
	 * Returns the <code>SearchCondition</code> used to describe 
	 * the content of this <code>Constraint</code>. 
	 * If <code>getType()</code> equals to <code>'P'</code> or <code>'U'</code>, 
	 * the <code>SearchCondition</code> won't be used and returns always <code>null</code>.
	 */
	public String getSearchCondition();
	
	/**
	 * Returns the type of this <code>Constraint</code>. The type is always 
	 * implemented as a single character.
	 */
	public char getType();
}
