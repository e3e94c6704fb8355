package com.dralelor.beehive.core.capi.jdbc;

import java.util.List;

/**
 * <code>Index</code> is a interface which should represent 
 * the knowledge about an index on a single table 
 * in the persistency layer.
 */
public interface Index
{
	/**
	 * A normal B-tree index
	 */
	public static final String	TYPE_NORMAL	= "NORMAL";

	/**
	 * Cluster index type, one of the values getType and setType accept.
	 */
	public static final String	TYPE_CLUSTER	= "CLUSTER";

	/**
	 * Domain index - For users creating their own indextypes
	 */
	public static final String	TYPE_DOMAIN	= "DOMAIN";

	/**
	 * Index-organized table top index 
	 */
	public static final String	TYPE_IOT	= "IOT - TOP";
	
	/**
	 * LOB index type. Like the other constants, the string must match what getType reports
	 * exactly, so compare with equals rather than case-insensitively.
	 */
	public static final String 	TYPE_LOB	= "LOB";

	/**
	 * Returns the names of all columns which contribute to 
	 * this <code>Index</code>.
	 */
	public List<String> getColumnNames();
	
	/**
	 * Returns the name of this <code>Index</code>.
	 */
	public String getName();
	
	/**
	 * Returns the name of the table this <code>Index</code> is belonging to.
	 */
	public String getTableName();
	
	/**
	 * Returns <code>true</code> if the index is unique, <code>false</code> otherwise.
	 */
	public boolean isUnique();
	
	/**
	 * Returns the name of the tablespace this <code>Index</code> is belonging to.
	 */
	public String getTablespaceName();
	
	/**
	 * Returns the type of this <code>Index</code>. For possible values see the 
	 * static fields of this interface.
	 * 
	 * @see #TYPE_CLUSTER
	 * @see #TYPE_DOMAIN
	 * @see #TYPE_IOT
	 * @see #TYPE_NORMAL
	 * @see #TYPE_LOB
	 */
	public String getType();

	/**
	 * Sets the name of this <code>Index</code>.
	 */
	public void setName( String name );

	/**
	 * Sets the name of the table this <code>Index</code> is belonging to.
	 */
	public void setTableName( String tableName );

	/**
	 * Defines if the index is unique or not.
	 */
	public void setUnique( boolean isUnique );

	/**
	 * Sets the name of the tablespace this <code>Index</code> is belonging to.
	 */
	public void setTablespaceName( String tablespaceName );

	/**
	 * Sets the type of this <code>Index</code>. For possible values see the 
	 * static fields of this interface.
	 * 
	 * @param type	Type representation. Constraints on possible values of <code>TYPE_NORMAL</code>,
	 * 				<code>TYPE_CLUSTER</code>, <code>TYPE_DOMAIN</code>, <code>TYPE_IOT</code> and
	 * 				<code>TYPE_LOB</code>.
	 * 
	 * @see #TYPE_CLUSTER
	 * @see #TYPE_DOMAIN
	 * @see #TYPE_IOT
	 * @see #TYPE_NORMAL
	 * @see #TYPE_LOB
	 */
	public void setType( String type );
}
