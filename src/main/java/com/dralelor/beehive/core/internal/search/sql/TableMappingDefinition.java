package com.dralelor.beehive.core.internal.search.sql;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

//-- Mappings
//     +-- TableMapping (describes which tables of a query object are used and how they are related)
//         +-- KeyMapping (describes which keys of a table will be used for the query and their position in the statement)

/**
 * Metadata definition type for SQL search table definitions.
 * One object of this type is associated with each QueryObject SearchDefinition specified in the definition xml file to point to a table specified in the query object SearchDefinition.  
 */
public class TableMappingDefinition //NOPMD
{
	/** The table name. */
	private String name;
	/** The table columns used as keys in the query. */
	private List<KeyMappingDefinition> keys; //NOPMD
	/** The join clause that the table is used in. */
	private String clause;
	/** An empty String */
	private static final String emptyString = new String("");

	/**
	 * Saves the string representation, created on first request and reused afterwards.
	 */
	private String representation = null;

	
	/**
	 * Creates a new TableMappingDefinition with the name, iterator of KeyMappingDefinition's and clause passed.
	 * 
	 * @param name	the name of the table.
	 * @param keys	an iterator of KeyMappingDefinition's
	 * @param clause	an optional clause identifying the relation between multiple tables.
	 */
	public TableMappingDefinition(String name, Iterator keys, String clause) //NOPMD
	{
		//null checks
		//--------------------------
		if(name == null || name.trim().length() == 0)
		{
			throw new IllegalArgumentException("name may not be null or empty string.");
		} else if(keys == null || !keys.hasNext())
		{
			throw new IllegalArgumentException("vector of keys may not be null or empty.");
		}
		
		//init
		//--------------------------
		if(clause == null || clause.trim().length() == 0)
		{
			// Blank clauses are stored as the same empty string, so getClause() never returns
			// null.
			clause = emptyString;			
		}
		
		// The name is stored trimmed, while the clause is kept as given.
		this.name = name.trim();
		this.clause = clause;
		// Keys are copied out of the iterator, which is used up by this constructor.
		this.keys = new LinkedList<KeyMappingDefinition>();
		
		//populate 
		//--------------------------
		while(keys.hasNext())
		{
			KeyMappingDefinition element = (KeyMappingDefinition) keys.next();
			this.keys.add(element);
		}
	}
	
	/**
	 * Returns the table name.
	 * 
	 * @return the table name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns an iterator over the KeyMappingDefinition's present for this table definition.
	 * 
	 * @return	an iterator over the KeyMappingDefinition's present for this table definition
	 */
	public Iterator<KeyMappingDefinition> getKeys()
	{
		return keys.iterator();
	}
	
	/**
	 * Returns the number of keys defined for the table.
	 * 
	 * @return	the number of keys defined for the table
	 */
	public int getKeysCount()
	{
		return keys.size();
	}

	/**
	 * Returns the optional clause identifying the relation between multiple tables.
	 * 
	 * @return the optional clause identifying the relation between multiple tables. 
	 */
	public String getClause() 
	{
		return clause;
	}
	
	public void setClause(String clause)
	{
		// Follows the same rule as the constructor: null or blank becomes the empty string.
		if(clause == null || clause.trim().length() == 0)
		{
			this.clause = emptyString;			
		} else
		{
			// The clause changes, but a toString() result already cached keeps the old clause.
			this.clause = clause;
		}
		
	}
	
	/**
	 * Returns a string representation of this class.
	 * 
	 * @return	a string representation of this class.
	 */
	@Override
	public synchronized String toString()
	{
		// Built once and cached, so later changes through setClause do not show up here.
		if(representation == null)
		{
			StringBuilder buf = new StringBuilder();
			buf.append("TableMappingDefinition [name:'");
			buf.append(this.name);
			buf.append("', keys:");			
			Iterator enm = this.getKeys();			
			KeyMappingDefinition kdm;
			while(enm.hasNext())
			{
				kdm = (KeyMappingDefinition) enm.next();
				buf.append(kdm.toString());
				// Each key is followed by ", ", so the output reads "keys:k1, k2, clause:'...'".
				buf.append(", ");
			}
			buf.append("clause:'");
			buf.append(this.clause);
			buf.append("']");
			
			representation = buf.toString();
						
		}		
		return representation;
	}

}
